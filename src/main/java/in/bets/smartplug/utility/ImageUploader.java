/*
 * Uploads a file to a server in pieces, one HTTP POST per piece, sending credentials, the device
 * id and the piece numbering as request headers. It returns null when every step finishes without
 * an exception; otherwise it returns the message of the first exception. It sleeps and does
 * network work, so it must run off the main thread.
 */
package in.bets.smartplug.utility;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUploader {

    public static String sendImage(String server_url, String imagePath, String user, String password, String deviceId, String android, String imageName) {
        int totalRead = 0;
        int currentRec = 1;
        String err_msg = null;
        try {

            URL url = new URL(server_url);

            Logger.i("IMAGE UPLOADER", "**IMAGE PATH FOR UPLOAD : " + imagePath);
            Logger.i("IMAGE UPLOADER", "**IMAGE NAME FOR UPLOAD : " + imageName);

            Uri imageUri = Uri.parse(imagePath);
            File fileSource = new File(String.valueOf(imageUri));
            fileSource.getAbsolutePath();
            FileInputStream file = new FileInputStream(fileSource);
            Thread.sleep(2000);
            long filesize = fileSource.length();
            Logger.i("TAG", " FILE SIZE ---> " + filesize);

            // Pieces are 40960 bytes. Worked example: a 100000-byte file gives 100000/40960 + 1 =
            // 3 pieces of 40960, 40960 and 18080 bytes. For an exact multiple such as 81920 the
            // count is still one more, and the last read returns -1, so that request carries
            // headers and no body. A count beyond int range makes parseInt throw.
            byte[] buffer = new byte[40 * 1024];

            // The file is sent in chunks of buffer size, one request per chunk
            int totalRec = Integer.parseInt(String.valueOf(((filesize / buffer.length) + 1)));

            Logger.i("TAG", " BUFFER LENGTH ---> " + buffer.length + "1");

            Logger.i("TAG", " Total Rec ---> " + totalRec);

            while (totalRec >= currentRec) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("user", user);
                conn.setRequestProperty("password", password);
                conn.setRequestProperty("deviceId", deviceId);
                // Each piece is named after the source file with its 1-based piece number
                // appended, for example photo.jpg-2.
                conn.setRequestProperty("fileName", fileSource.getName() + "-" + currentRec);
                Logger.i("TAG", "** FILE SOURCE GET NAME : " + fileSource.getName() + "-" + currentRec);
                conn.setRequestProperty("caption", "captionTag");
                conn.setRequestProperty("totalRecord", totalRec + "");
                conn.setRequestProperty("currentRecord", currentRec + "");
                conn.setRequestProperty("mediaType", "image");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();

                // Reads the next piece from the file. The stream position carries over between
                // loop passes, so pieces go out in order.
                int actualRead = file.read(buffer);

                if (actualRead != -1) {

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bos.write(buffer, 0, actualRead);
                    byte[] bytes = bos.toByteArray();
                    os.write(bytes);
                    os.flush();

                    totalRead = totalRead + actualRead;
                }

                // The whole response is read one byte at a time, with each byte cast to a char,
                // and is only logged.
                InputStream is = conn.getInputStream();
                int ch;
                StringBuffer sb = new StringBuffer();
                while ((ch = is.read()) != -1) {
                    sb.append((char) ch);
                }
                Logger.i("TAG", " ********** --> " + sb.toString());
                currentRec++;

                // If disconnect throws, its message is returned at once, skipping the later pieces
                // and the file close below.
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }
            }
            try {
                file.close();
            } catch (Exception e) {
                err_msg = e.getMessage();
                e.printStackTrace();
            }

        } catch (Exception ex) {
            err_msg = ex.getMessage();
            ex.printStackTrace();

        }
        return err_msg;
    }
}
