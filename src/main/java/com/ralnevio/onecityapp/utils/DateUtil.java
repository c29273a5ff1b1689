/*
 * Splits a number of seconds into its hour, minute and second parts for countdown display.
 */
package com.ralnevio.onecityapp.utils;

/**
 * 倒计时：把秒数拆成时、分、秒。例如 3725 秒为 1 时 2 分 5 秒。
 */
public class DateUtil {

	public static int getCountDown_Hour(int seconds) {
		// Hours are not capped at 24, so 90000 seconds gives 25.
		return seconds / 3600;
	}

	public static int getCountDown_min(int seconds) {
		// Whole hours are dropped before dividing, e.g. 3725 % 3600 is 125, and 125 / 60 is 2.
		return seconds % 3600 / 60;
	}

	public static int getCountDown_sec(int seconds) {
		return seconds % 60;
	}
}
