/*
 * Formats a count of seconds as zero-padded minutes and seconds; minutes have no cap, so 3725
 * gives "62:05".
 */
package com.norvetra.util.audiopaly;

import java.util.Locale;

public class TimeUtil {

	/**
	 * Seconds as "mm:ss": 125 gives "02:05".
	 */
	public static String intToStr(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
