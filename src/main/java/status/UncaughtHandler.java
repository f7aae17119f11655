/*
 * An exception handler that chains to the one it replaces. The earlier handler still does its
 * usual work; when there was none, the exception is only logged.
 */
package status;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception and hands it on to the default handler that was set before this one.
 */
public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previous;

    public UncaughtHandler(Context context) {
        // The constructor captures whatever default handler exists at construction time. It must
        // therefore be built before it is installed as the default, or previous would not be the
        // earlier handler.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UncaughtHandler", "Uncaught exception in thread " + thread.getName(), throwable);
        if (this.previous != null) {
            this.previous.uncaughtException(thread, throwable);
        }
    }
}
