package vpn;

/**
 * Immutable holder for four int counts, each set once in the constructor.
 */
public final class ConnectionCounts {
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;

    public ConnectionCounts(int first, int second, int unused, int third, int fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
