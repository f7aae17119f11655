/*
 * Checks for an app update in the background. doInBackground fetches the first parameter as a URL
 * and returns the body text with two literal substitutions applied. On failure it returns an error
 * string built from a fixed prefix and the exception message. onPostExecute then runs on the UI
 * thread: unless the result starts with a fixed prefix, it parses it as JSON and compares its
 * version field with currentVersion through isNewerVersion. When the remote version is newer, it
 * saves the whole response to a file in app storage before notifying the listener as an
 * OpenVPNClient. context, currentVersion and listener must be set before the task runs.
 */
package updater;

import android.content.Context;
import android.os.AsyncTask;

import com.panda912.muddy.ObfuscatedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import romz.dev.vpn.activities.OpenVPNClient;

public final class UpdateCheckTask extends AsyncTask {
    public Context context;
    public String currentVersion;
    public ProfileSelectionListener listener;
    public String url;

    // Compares two version strings part by part; true when the first one is newer.
    public static boolean isNewerVersion(String version, String otherVersion) {
        String[] parts = version.split(new ObfuscatedString(new long[]{6178658881947090198L, -4782916523012697038L}).toString());
        String[] otherParts = otherVersion.split(new ObfuscatedString(new long[]{-1956832823293380551L, -2811965593231745562L}).toString());
        int i = 0;
        // Leading parts are matched as text, so parts that differ only by leading zeros do not
        // match here and go on to the numeric comparison.
        while (i < parts.length && i < otherParts.length && parts[i].equals(otherParts[i])) {
            i++;
        }
        // At the first differing part both are parsed with Integer.valueOf, which throws
        // NumberFormatException for non-numeric text. Example: parts [1,4,2] against [1,10] stop
        // at index 1, and 4 against 10 gives false.
        if (i < parts.length && i < otherParts.length) {
            return Integer.signum(Integer.valueOf(parts[i]).compareTo(Integer.valueOf(otherParts[i]))) > 0;
        }
        // When one part list is a prefix of the other, the longer one counts as newer, so [1,2,1]
        // beats [1,2]. Lists with equal parts give false.
        if (Integer.signum(parts.length - otherParts.length) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] urls = (String[]) params;
        try {
            // Only urls[0] is read. A missing or malformed URL, or any connection error, lands in
            // the catch and becomes the error string.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
            httpURLConnection.setRequestMethod(new ObfuscatedString(new long[]{-3165910835659456602L, -6995382346826832595L}).toString());
            httpURLConnection.connect();
            StringBuilder stringBuilder = new StringBuilder();
            // The body is read in chunks of up to 1024 characters until read returns -1 or 0, and
            // only the characters actually read are appended.
            char[] buffer = new char[1024];
            // The reader is closed and the connection released whether the read ends or fails.
            try (Reader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                while (true) {
                    int read = bufferedReader.read(buffer, 0, 1024);
                    if (read <= 0) {
                        break;
                    }
                    stringBuilder.append(buffer, 0, read);
                }
            } finally {
                httpURLConnection.disconnect();
            }
            return stringBuilder.toString()
                    .replace(new ObfuscatedString(new long[]{5869229800494570444L, 1357974501360514850L}).toString(),
                            new ObfuscatedString(new long[]{2592234821399199637L}).toString())
                    .replace(new ObfuscatedString(new long[]{9008243543946836145L, -4908831390198900437L}).toString(),
                            new ObfuscatedString(new long[]{-1702648085182412651L}).toString());
        } catch (Exception e) {
            // Errors are returned rather than thrown, so onPostExecute can only tell them apart
            // from a real response by its leading text.
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append(new ObfuscatedString(new long[]{-4862753759274890006L, -1529619183287963590L}).toString());
            errorBuilder.append(e.getMessage());
            return errorBuilder.toString();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
        // A response with this prefix is not parsed or saved, and neither update callback runs.
        if (response.startsWith(new ObfuscatedString(new long[]{4194564996083623683L, -4305851417263785676L}).toString())) {
            this.listener.getClass();
        } else {
            try {
                File file = new File(this.context.getFilesDir(), new ObfuscatedString(new long[]{-3318871520359746682L, -8951245536318068894L, 2282583827566977161L}).toString());
                String installedVersion = this.currentVersion;
                // Invalid JSON or a missing key throws a JSONException, which the catch below
                // absorbs.
                String latestVersion = new JSONObject(response).getString(new ObfuscatedString(new long[]{-2633997986848284161L, -2531703311173798821L}).toString());
                if (isNewerVersion(latestVersion, installedVersion)) {
                    // The file is written only for a newer version and receives the full raw
                    // response, replacing any earlier content. The stream is closed even if the
                    // write fails.
                    try (OutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(response.getBytes());
                        fileOutputStream.flush();
                    }
                    ((OpenVPNClient) this.listener).onUpdateAvailable(latestVersion);
                } else {
                    ((OpenVPNClient) this.listener).onNoUpdateAvailable(installedVersion);
                }
            } catch (Exception e) {
                // Any failure in parsing, comparing or writing ends here without calling either
                // update callback.
                ProfileSelectionListener listener = this.listener;
                e.getMessage();
                listener.getClass();
            }
        }
        super.onPostExecute(response);
    }

}
