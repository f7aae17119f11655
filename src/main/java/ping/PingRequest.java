package ping;

/**
 * What a PingThread needs: the Runtime that runs the ping command and the row holder
 * (android.support.v4.media.n_2) whose text shows the result.
 */
public final class PingRequest {
    public Runtime runtime;
    public Object target;
}
