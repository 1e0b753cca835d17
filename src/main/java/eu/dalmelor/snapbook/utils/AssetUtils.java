/*
 * Reads a bundled asset file fully into memory and returns it as text.
 */
package eu.dalmelor.snapbook.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class AssetUtils {
    /**
     * Returns the whole asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String readAsset(Context context, String assetFileName) {
        try {
            InputStream in = context.getAssets().open(assetFileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream, so an
            // asset of any size is read whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8 only after the whole file is read, so a multi-byte
            // character split across chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The file name is logged with the exception before the empty result is returned.
            Timber.e(e, "readAsset " + assetFileName);
            return "";
        }
    }
}
