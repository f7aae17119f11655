/*
 * Runs profile-import jobs against a server's REST interface. A Task subclass calls the helpers in
 * order: get_session_id stores the returned id in the AuthContext, later calls send it along, and
 * close_session clears it. Every helper goes through request, which builds the URL, authenticates,
 * checks the status and returns the body.
 */
package net.openvpn.openvpn;

import android.util.Base64;

import com.tpv.plus.R;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches a profile from a VPN server over HTTPS. Each call is a GET of
 * https://SERVER/rest/METHOD with the user's credentials (HTTP basic auth) and, once a session is
 * open, its id in the X-Session-Id header.
 */
public class HttpsClient {

    /**
     * The server (host or host:port) and the credentials to log in with; sessionId is set by
     * get_session_id and cleared by close_session.
     */
    public static class AuthContext {
        public String server;
        public String username;
        public String password;
        public String sessionId;
    }

    public interface CancelDetect {
        boolean is_canceled();
    }

    /**
     * A job run against the server (on a worker thread); it reports errors through interact.
     */
    public abstract static class Task implements Runnable {

        public interface Interact {
            void error_dialog(int titleRes, int msgRes, Exception e);
        }

        /**
         * Thrown after the error was already shown to the user through interact.
         */
        public static class ErrorDialogException extends RuntimeException {
        }

        /**
         * Must be set before any request can meet a 401, since request calls it to show the
         * dialog.
         */
        public Interact interact;

        public Task() {
        }

        @Override
        public abstract void run();

        public String get_session_id(AuthContext authContext) throws Exception {
            // Trimming removes surrounding whitespace, such as a trailing newline, before the id
            // is stored and later sent as a header.
            authContext.sessionId = request(authContext, "GetSession").trim();
            return authContext.sessionId;
        }

        /**
         * Bit mask of the profile types the server offers (bit 1 and bit 2), as the server
         * writes it in decimal.
         */
        public int profile_types_available(AuthContext authContext) throws Exception {
            // A body of "3\n" trims to 3; a non-numeric body throws NumberFormatException.
            return Integer.parseInt(request(authContext, "EnumConfigTypes").trim());
        }

        /**
         * The profile text of the given type.
         */
        public String get_profile(AuthContext authContext, String type) throws Exception {
            // The type is URL-encoded so spaces or ampersands stay inside the query value, e.g. a
            // b becomes a+b.
            return request(authContext, "GetProfile?type=" + URLEncoder.encode(type, "UTF-8"));
        }

        public void close_session(AuthContext authContext) throws Exception {
            request(authContext, "CloseSession");
            // Reached only if the request succeeded; on failure the session id stays set.
            authContext.sessionId = null;
        }

        /**
         * GETs one method and returns the response body; a 401 shows the auth-failed dialog and
         * throws ErrorDialogException, any other status but 200 throws IOException.
         */
        public String request(AuthContext authContext, String method) throws Exception {
            // method is appended as is, so it may carry a query string, as get_profile's does.
            URL url = new URL("https://" + authContext.server + "/rest/" + method);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            try {
                String credentials = authContext.username + ":" + authContext.password;
                // NO_WRAP keeps the Base64 text on one line, as a header value must be.
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
                if (authContext.sessionId != null) {
                    connection.setRequestProperty("X-Session-Id", authContext.sessionId);
                }
                // getResponseCode sends the request and waits for the status.
                int code = connection.getResponseCode();
                if (code == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    this.interact.error_dialog(R.string.profile_import_error, R.string.auth_failed, null);
                    throw new ErrorDialogException();
                }
                // Any status other than 200, other 2xx codes included, counts as failure.
                if (code != HttpsURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " from " + url);
                }
                // The body is read in full and its stream closed before the finally block
                // disconnects.
                return FileUtil.readStream(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
    }
}
