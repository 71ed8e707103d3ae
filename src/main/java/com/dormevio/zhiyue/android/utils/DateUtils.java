package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them.
 */
public class DateUtils {

	/**
	 * The time (milliseconds) as year-month-day hour:minute.
	 */
	public static String format(long millis) {
		// Made anew on each call because SimpleDateFormat is not thread-safe; uses the device time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
