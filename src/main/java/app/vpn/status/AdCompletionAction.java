/*
 * Deletes a file tree depth first, removing children before their folder, since only an empty
 * folder can be deleted.
 */
package app.vpn.status;

import java.io.File;

/**
 * Deletes a file, or a folder with all it holds.
 */
public abstract class AdCompletionAction {
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The boolean result is not checked, so a file that cannot be deleted is silently left in
        // place.
        file.delete();
    }
}
