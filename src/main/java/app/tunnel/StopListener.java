/*
 * Single callback invoked once the thing being watched has stopped.
 */
package app.tunnel;

public interface StopListener {
    void onStop();
}
