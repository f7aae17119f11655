/*
 * Opens a private preferences file and offers static helpers that turn text into UTF-8 Base64. The
 * helpers only encode; any storing is done by the caller through prefs.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A preferences file whose keys and values are stored Base64-encoded (a plain reversible
 * encoding, not encryption).
 */
public class SecureStore {

    public final SharedPreferences prefs;

    public SecureStore(Context context) {
        this.prefs = context.getSharedPreferences("secure_store", Context.MODE_PRIVATE);
    }

    public static String encodeKey(String key) {
        // NO_WRAP keeps the output on one line with no trailing newline. Equal keys therefore
        // always encode to equal strings.
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String encodeValue(SecureStore store, String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
