package eu.dalmelor.snapbook.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Bitmaps {

    /**
     * Writes the bitmap as a JPEG file in the app's files directory and returns its file Uri. Each
     * call gets a new file name, so Glide never serves an older image cached under the same Uri.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) throws SaveFileException {
        File file = new File(context.getFilesDir(), "bitmap_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new SaveFileException(e);
        }
        return Uri.fromFile(file);
    }

    public static class SaveFileException extends Exception {
        public SaveFileException(Throwable cause) {
            super(cause);
        }
    }
}
