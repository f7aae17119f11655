/*
 * Pair of callbacks a caller invokes when something starts and when it stops.
 */
package app.tunnel;

public interface StartStopListener {
    void onStart();

    void onStop();
}
