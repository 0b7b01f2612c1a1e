/*
 * Static helpers that turn raw numbers into short display text: a millisecond duration into days
 * and clock time, a month number into its English abbreviation, and a byte count into a
 * binary-prefixed size.
 */
package com.sap.jvm.tools.util;

public class HumanReadableHelpers {

	public static String getDurationString(long duration) {
		final long d = duration;
		// Milliseconds per day; dividing by 24, 60 and 60 steps down to hours, minutes and
		// seconds, and leftover milliseconds are dropped, so 90061000 gives 1 day, 1 hour, 1
		// minute, 1 second.
		long factor = 24 * 60 * 60 * 1000;
		final long days = d / factor;
		long remainder = d % factor;
		factor /= 24;
		final long hours = remainder / (factor);
		remainder = remainder % (factor);
		factor /= 60;
		final long mins = remainder / factor;

		remainder = remainder % factor;
		factor /= 60;
		final long secs = remainder / factor;

		final String result;

		if (days > 0) {
			// The day form begins with a space, so 90061000 prints " 1d 01:01:01".
			result = String.format(" %dd %02d:%02d:%02d", days, hours, mins,
					secs);
		} else {
			result = String.format("%02d:%02d:%02d", hours, mins, secs);
		}

		return result;
	}

	public static String getThreeLetterMonthName(int month) {
		switch (month) {
		case 1:
			return "Jan";
		case 2:
			return "Feb";
		case 3:
			return "Mar";
		case 4:
			return "Apr";
		case 5:
			return "May";
		case 6:
			return "Jun";
		case 7:
			return "Jul";
		case 8:
			return "Aug";
		case 9:
			return "Sep";
		case 10:
			return "Oct";
		case 11:
			return "Nov";
		case 12:
			return "Dec";
		}

		throw new IllegalArgumentException();
	}

	public static String getHumanReadableDataSize(long size) {
		final String result;
		final long TB = 1024L * 1024L * 1024L * 1024L;
		final long GB = 1024L * 1024L * 1024L;
		final long MB = 1024L * 1024L;
		final long kB = 1024L;

		// Each branch divides by a power of 1024 and keeps two decimals in the default locale, so
		// 1536 becomes 1.50k while 1023 stays "1023".
		if (size > TB) {
			final double d = ((size + 0.) / TB);
			result = String.format("%.2fT", d);
		} else if (size >= GB) {
			final double d = ((size + 0.) / GB);
			result = String.format("%.2fG", d);
		} else if (size >= MB) {
			final double d = ((size + 0.) / MB);
			result = String.format("%.2fM", d);
		} else if (size >= kB) {
			final double d = ((size + 0.) / kB);
			result = String.format("%.2fk", d);
		} else {
			result = "" + size;
		}

		return result;
	}

}
