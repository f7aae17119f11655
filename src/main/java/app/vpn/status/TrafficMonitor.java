/*
 * Sums byte counts into two rolling series of 288 buckets, one bucket per five-minute period and
 * one per second, and tracks whether and since when a connection is up. reset() must run before
 * addBytes(), since it builds both lists and aligns their window starts to
 * SystemClock.elapsedRealtime(). addBytes() rolls both windows forward so the last bucket of each
 * list is the current period, then adds to it. Every instance method except rollWindows is
 * synchronized.
 */
package app.vpn.status;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.panda912.muddy.ObfuscatedString;

import java.util.ArrayList;

public final class TrafficMonitor {
	public boolean connected;
	public long connectedSince;
	public long txBytes;
	/**
	 * Last device-wide receive total seen by readRxDelta; it starts at 0, so the first call
	 * returns the whole total.
	 */
	public long lastRxBytes;

	/**
	 * One bucket per five-minute period, so 288 of them span 24 hours; the last element is the
	 * current period.
	 */
	public ArrayList<TrafficBucket> minuteBuckets;
	public long minuteWindowStart;

	public ArrayList<TrafficBucket> secondBuckets;
	public long secondWindowStart;

	public final void rollWindows() {
		long now_realtime = SystemClock.elapsedRealtime();

		// Rolls only once a full 300,000 ms period has passed since the aligned start; e.g. start
		// 900,000 and now 1,550,000 give 650,000, so two buckets are added.
		long minuteDif = now_realtime - minuteWindowStart;
		if (minuteDif >= DateUtils.MINUTE_IN_MILLIS * 5) {
			rollBuckets(minuteDif, DateUtils.MINUTE_IN_MILLIS * 5, minuteBuckets);
			// Aligns to the start of the current period, not to now: in the example the new start
			// is 1,500,000, so the leftover 50,000 ms counts toward the next roll.
			minuteWindowStart = now_realtime / (DateUtils.MINUTE_IN_MILLIS * 5) * (DateUtils.MINUTE_IN_MILLIS * 5);

		}

		long secDif = now_realtime - secondWindowStart;
		if (secDif >= DateUtils.SECOND_IN_MILLIS) {
			rollBuckets(secDif, DateUtils.SECOND_IN_MILLIS, secondBuckets);
			secondWindowStart = now_realtime / (DateUtils.SECOND_IN_MILLIS) * (DateUtils.SECOND_IN_MILLIS);
		}
	}

	/**
	 * Serves both lists. diff is taken from a window start aligned to a period boundary, so
	 * diff/msecs periods have begun since: appends that many buckets; for example, 2,500 ms at
	 * 1,000 ms per bucket adds 2. Each add drops the oldest bucket once the list reaches 288, so a
	 * list of 288 stays at 288.
	 */
	public static void rollBuckets(long diff_msecs, long msecs, ArrayList<TrafficBucket> buckets) {
		long num_buckets = diff_msecs / msecs;
		for (int i = 0; i < num_buckets; i++) {
			// The new bucket goes last, which is the one addBytes writes to.
			buckets.add(buckets.size(), new TrafficBucket());
			if (buckets.size() >= 288) {
				buckets.remove(0);
			}
		}
	}

	/**
	 * Scales by powers of 1000: below 1000 the count gets a fixed suffix; otherwise exp is the
	 * whole part of log base 1000, e.g. 1,500,000 gives about 2.06, so exp 2, the prefix char at
	 * index 1 and a value of 1.5.
	 */
	static public String formatBytes(long bytes) {
		int unit = 1000;
		if (bytes < unit) {
			return bytes + new ObfuscatedString(new long[]{-4283384484050753979L, 234469637538383598L}).toString();
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = new ObfuscatedString(new long[]{-1094308197979829434L, -1808343896217499430L}).toString().charAt(exp - 1) + new ObfuscatedString(new long[]{-2539843565274267838L}).toString();
		return String.format(new ObfuscatedString(new long[]{6796853806788963019L, 8506374834738021442L}).toString(), bytes / Math.pow(unit, exp), pre);
	}

	public final synchronized void addBytes(long bytes) {
		rollWindows();
		// rollWindows has just made the last bucket current; reset() must have run so both lists
		// are non-empty.
		minuteBuckets.get(minuteBuckets.size() - 1).bytes += bytes;
		secondBuckets.get(secondBuckets.size() - 1).bytes += bytes;
	}

	public final synchronized long readRxDelta() {
		long bytes = TrafficStats.getTotalRxBytes();
		long dif = bytes - lastRxBytes;
		lastRxBytes = bytes;
		return dif;
	}

	/**
	 * Measured from markConnected; after reset() alone connectedSince is 0, so this returns the
	 * whole elapsed realtime.
	 */
	public final synchronized long connectedDuration() {
		return SystemClock.elapsedRealtime() - connectedSince;
	}

	public final synchronized boolean isConnected() {
		return connected;
	}

	public final synchronized void markConnected() {
		connected = true;
		connectedSince = SystemClock.elapsedRealtime();
	}

	public final synchronized void stop() {
		connected = false;
	}

	public final synchronized void reset() {
		connected = false;
		connectedSince = 0;

		// New lists replace the old ones, dropping every count; both windows align to the same
		// now.
		ArrayList<TrafficBucket> mb = new ArrayList<>();
		long now_realtime = SystemClock.elapsedRealtime();
		minuteWindowStart = now_realtime / (DateUtils.MINUTE_IN_MILLIS * 5) * (DateUtils.MINUTE_IN_MILLIS * 5);
		for (int i = 0; i < 288; i++) {
			mb.add(new TrafficBucket());
		}
		minuteBuckets = mb;

		ArrayList<TrafficBucket> sb = new ArrayList<>();
		secondWindowStart = now_realtime / (DateUtils.SECOND_IN_MILLIS) * (DateUtils.SECOND_IN_MILLIS);
		for (int i = 0; i < 288; i++) {
			sb.add(new TrafficBucket());
		}
		secondBuckets = sb;
	}

}
