package com.renratro.android.obfuscated;

import android.os.Build;

public class TimeUtils {

	/**
	 * Calls {@link Long#compare(long, long)} for Api versions >= 19 and performs essentially the same function on lower
	 * versions.
	 * <p>Compares two {@code long} values numerically.  The value returned is
	 * identical to what would be returned by:
	 * <pre>
	 *    Long.valueOf(x).compareTo(Long.valueOf(y))
	 * </pre>
	 *
	 * @param x the first {@code long} to compare
	 * @param y the second {@code long} to compare
	 * @return the value {@code 0} if {@code x == y};
	 * a value less than {@code 0} if {@code x <  y}; and
	 * a value greater than {@code 0} if {@code x > y}
	 */
	public static int compare(long x, long y) {
		// The fallback returns only -1, 0 or 1, giving the same sign as Long.compare.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			return Long.compare(x, y);

		//for earlier platforms
		return x < y ? -1 : (x == y ? 0 : 1);
	}
}
