package com.norvetra.util;

import java.util.Random;

/**
 * Random index for the shuffle play rule.
 */
public class RandromUtils {

	private static final Random RANDOM = new Random();

	/**
	 * Returns an index in [0, size) that differs from current whenever there is more than one
	 * item, so shuffle always moves to another track.
	 */
	public static int radrom(int size, int current) {
		if (size <= 1) {
			return 0;
		}
		int next = RANDOM.nextInt(size - 1);
		return next >= current ? next + 1 : next;
	}
}
