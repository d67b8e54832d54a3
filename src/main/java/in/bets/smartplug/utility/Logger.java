/*
 * Thin wrappers over Android Log and Toast that stay silent unless the shared static flag showLogs
 * is true.
 */
package in.bets.smartplug.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {

    /**
     * Off by default, so every wrapper does nothing until code sets this to true.
     */
    public static boolean showLogs = false;

    public static void i(String TAG, String msg){
        if(showLogs)
            Log.i(TAG, msg);
    }

    public static void e(String TAG, String msg){
        if(showLogs)
            Log.e(TAG, msg);
    }

    public static void w(String TAG, String msg){
        if(showLogs)
            Log.w(TAG, msg);
    }

    public static void showSampleToast(Context context, String msg){
        if(showLogs)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
