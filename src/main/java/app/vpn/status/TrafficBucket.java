/*
 * Mutable byte counter for one time slot, starting at zero.
 */
package app.vpn.status;

public final class TrafficBucket {
	public long bytes = 0;
}
