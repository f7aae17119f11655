/*
 * Plain pair of per-transport counters with no behaviour of its own.
 */
package network;

/**
 * Number of connected (or connecting) Wi-Fi and mobile networks at one moment.
 */
public class NetworkCounts {
    public int wifiCount;
    public int mobileCount;
}
