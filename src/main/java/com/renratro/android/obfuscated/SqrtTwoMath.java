/*
 * Raises the square root of two to n; powSqrtTwo(2) gives about 2.0.
 */
package com.renratro.android.obfuscated;

public final class SqrtTwoMath {

	public static final double SQRT_TWO = Math.sqrt(2.0D);

	public static double powSqrtTwo(double n) {
		return Math.pow(SQRT_TWO, n);
	}
}
