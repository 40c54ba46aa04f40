package com.quasaro.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	public static String format(String pattern, long millis) {
		// Uses the default locale and time zone; a bad pattern throws.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
