/*
 * Decodes drawable resources into bitmaps and saves them as PNG files at given paths, either one
 * resource or a batch paired with paths by index. Failures are caught and reported through the
 * return value instead of being thrown.
 */
package in.bets.smartplug.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class DrawableToSDCard {

    private static final String TAG = "DrawableToSDCard";

    /**
     * Returns true only when both the decode and the PNG write finish without an exception. A
     * resource that decodeResource cannot decode yields null, so compress throws and the result is
     * false. PNG is lossless, so the quality value 100 is ignored.
     */
    public static boolean writeDrawableToSDCard(Context mContext, int drawable, String filePath) {
        boolean drawableWritten = false;

        Bitmap bm;
        FileOutputStream outStream = null;

        try {
            bm = BitmapFactory.decodeResource(mContext.getResources(), drawable);
            File file = new File(filePath);

            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);

            drawableWritten = true;

        } catch (Exception e) {
            drawableWritten = false;
            e.printStackTrace();

        } finally {
            // If the stream was never opened, the call on null throws, and the empty catch absorbs
            // it.
            try {
                outStream.flush();
                outStream.close();

            } catch (Exception e) {
            }
        }
        return drawableWritten;
    }

    /**
     * Returns one flag per resource, 1 for written and 0 for failed. If the lengths differ, it
     * logs and returns all zeros. A failure on one item does not stop later items.
     */
    public static int[] writeDrawablesToSDCard(Context mContext, int[] drawable, String[] filePath) {
        int drawableWritten[] = new int[drawable.length];
        
        if(drawable.length != filePath.length){
        	Logger.e(TAG, "number of drawables to write is not equale to number of file path");
        }else{
        	Bitmap bm;
        	int i = 0;
        	for(i = 0; i < drawable.length; i ++){
        		FileOutputStream outStream = null;
        		try{
        			bm = BitmapFactory.decodeResource(mContext.getResources(), drawable[i]);
        			File file = new File(filePath[i]);
        			
        			outStream = new FileOutputStream(file);
        			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        			drawableWritten[i] = 1;
        			
        		} catch(Exception e){        				
        			drawableWritten[i] = 0;
        			
        			e.printStackTrace();
        		} finally{
        			try{
        				outStream.flush();
        				outStream.close();
        			}catch(Exception e){        				
        			}
        			
        		}
        	}
        }
        return drawableWritten;
    }
}
