/*
 * Saves JPEG bytes under a timestamped name in the shared Pictures directory, then asks the media
 * scanner to index the file so galleries can list it; write failures are logged, not thrown.
 */
package images;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging.Logger;

public class ImageSaver {

    private static final Logger logger = Logger.create("ImageSaver");

    /**
     * Writes the JPEG into the public Pictures folder and has the media scanner index it. False
     * for no data or a failed write.
     */
    public static boolean saveImage(byte[] imageData, Activity activity) {
        if (imageData == null || imageData.length == 0) {
            return false;
        }

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(directory, "wallpaper_" + System.currentTimeMillis() + ".jpg");

        try {
            // The mkdirs result is ignored; if the directory is still missing, opening the stream
            // throws and the method returns false.
            directory.mkdirs();
            try (OutputStream output = new FileOutputStream(file)) {
                output.write(imageData);
            }
        } catch (IOException e) {
            logger.error("Cannot save the image: " + e.getMessage());
            return false;
        }

        // Scanning is asynchronous with no listener, so true means written, not yet indexed.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return true;
    }
}
