/*
 * Reads a whole asset or stream into a UTF-8 string; readAsset opens the asset and hands it to
 * readStream, which owns and closes it.
 */
package net.openvpn.openvpn;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * The whole text of an asset file, read as UTF-8.
     */
    public static String readAsset(Context context, String name) throws IOException {
        return readStream(context.getAssets().open(name));
    }

    /**
     * The whole text of a stream, read as UTF-8; the stream is closed.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading or decoding fails.
            in.close();
        }
    }
}
