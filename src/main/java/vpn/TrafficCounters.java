package vpn;

/**
 * Per-direction counters: bytes are long, packets are int.
 */
public final class TrafficCounters {
    public long bytesIn;
    public long bytesOut;
    public int packetsIn;
    public int packetsOut;
}
