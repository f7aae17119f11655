/*
 * Finds or prepares the executable a tunnel process is launched from, preferring a packaged
 * native-library copy to a fresh copy of the asset.
 */
package app.tunnel;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the executable a tunnel process runs.
 */
public final class TunnelFiles {

    /**
     * Returns the executable for name, or null when there is none. Android 10 and later refuse to
     * run files from the app's data folders, so a copy packaged as lib&lt;name&gt;.so in the native
     * library folder is used first; otherwise the asset name is copied to dest and made
     * executable (each call copies it again, since the caller deletes it when it stops).
     */
    public static File resolve(Context ctx, String name, File dest) {
        File packaged = new File(ctx.getApplicationInfo().nativeLibraryDir, "lib" + name + ".so");
        if (packaged.exists()) {
            return packaged;
        }
        // The asset is streamed in 8 KB chunks. A missing asset or a failed write returns null,
        // and try-with-resources closes both streams either way.
        try (InputStream in = ctx.getAssets().open(name); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        // dest is returned only if marking it executable succeeds.
        if (!dest.setExecutable(true)) {
            return null;
        }
        return dest;
    }
}
