/*
 * Input shared with a PingThread: the Runtime that runs ping and the row whose text shows the
 * result.
 */
package ping;

import app.ui.drawer.PingRowHolder;

/**
 * What a PingThread needs: the Runtime that runs the ping command and the row holder
 * whose text shows the result.
 */
public final class PingRequest {
    public Runtime runtime;
    public PingRowHolder target;
}
