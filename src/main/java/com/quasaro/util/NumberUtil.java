package com.quasaro.util;

import java.util.Random;

public class NumberUtil {

	private static final Random RANDOM = new Random();

	public static int parseInt(String s, int def) {
		try {
			// Spaces around the number are trimmed; null or bad text gives def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** A random index in [0, n). */
	public static int random(int n) {
		// n must be positive, or nextInt throws.
		return RANDOM.nextInt(n);
	}
}
