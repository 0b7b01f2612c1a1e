package com.sap.jvm.tools.monitor.jvmmon2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides methods for formatting timestamps, time intervals,
 * memory sizes and numbers.
 */
public class Formatter {
	private static SimpleDateFormat formater = new SimpleDateFormat(
			"d.MM.yyyy HH:mm:ss");

	/**
	 * Allows up to three fraction digits with grouping, so 1536 bytes / 1024 prints as 1.5.
	 */
	private static DecimalFormat decimalFormatterDouble = new DecimalFormat(
			"###,###.###");
	private static DecimalFormat decimalFormatterDoubleTwoDigits = new DecimalFormat(
			"###,###.##");

	/**
	 * The locale's default pattern, used for whole numbers with thousands separators.
	 */
	private static DecimalFormat decimalFormatterLong = new DecimalFormat();

	/**
	 * Unit sizes in microseconds, for formatTime.
	 */
	private static final long MS_US = 1000L;
	private static final long SECOND_US = 1000000L;
	private static final long MINUTE_US = 60000000L;
	private static final long HOUR_US = 3600000000L;
	private static final long DAY_US = 86400000000L;

	/**
	 * Unit sizes in milliseconds, for the formatTimeMs methods.
	 */
	private static final long SECOND = 1000L;
	private static final long MINUTE = 60000L;
	private static final long HOUR = 3600000L;
	private static final long DAY = 86400000L;

	private static final long KB = 1024L;
	private static final long MB = 1048576L;
	private static final long GB = 1073741824L;

	/**
	 * Formats a timestamp
	 * 
	 * @param ms
	 *            The timestamp, in milliseconds
	 * @return A string representing the timestamp
	 */
	public static String formatTS(long ms) {
		// Zero and negative values give the placeholder, so the epoch itself is never formatted.
		if (ms > 0L) {
			return formater.format(new Date(ms));
		}
		return "-.--.---- --:--:--";
	}

	/**
	 * Formats a time interval in microseconds
	 * 
	 * @param timeInUs
	 *            The time interval, in microseconds
	 * @return A string representing the time intervals
	 */
	public static String formatTime(long timeInUs) {

		long us = timeInUs;

		if (us < 0L) {
			return "--:--:--";
		}

		if (us == 0L) {
			return "0 us";
		}

		StringBuffer result = new StringBuffer();

		long d = 0L;
		long h = 0L;
		long min = 0L;
		long sec = 0L;
		long ms = 0L;

		// The units must be taken from largest to smallest, because each step leaves only the
		// remainder for the next.
		if (us >= DAY_US) {
			d = us / DAY_US;
			us = us - (d * DAY_US);
		}

		if (us >= HOUR_US) {
			h = us / HOUR_US;
			us = us - (h * HOUR_US);
		}

		if (us >= MINUTE_US) {
			min = us / MINUTE_US;
			us = us - (min * MINUTE_US);
		}

		if (us >= SECOND_US) {
			sec = us / SECOND_US;
			us = us - (sec * SECOND_US);
		}

		if (us >= MS_US) {
			ms = us / MS_US;
			us = us - (ms * MS_US);
		}

		// Zero units are left out and every part ends with a space; 3,723,004,005 us gives "1 h 2
		// min 3 sec 4 ms 5 us ".
		if (d > 0L) {
			result.append(d);
			result.append(" d ");
		}

		if (h > 0L) {
			result.append(h);
			result.append(" h ");
		}

		if (min > 0L) {
			result.append(min);
			result.append(" min ");
		}

		if (sec > 0L) {
			result.append(sec);
			result.append(" sec ");
		}

		if (ms > 0L) {
			result.append(ms);
			result.append(" ms ");
		}

		if (us > 0L) {
			result.append(us);
			result.append(" us ");
		}

		return result.toString();
	}

	/**
	 * This method formats time duration in milliseconds.
	 * 
	 * @param timeInMs
	 *            The number of milliseconds
	 * @return A string representing the time intervals
	 */
	public static String formatTimeMs(long timeInMs) {

		long ms = timeInMs;

		if (ms < 0L) {
			return "--:--:--";
		}

		if (ms == 0L) {
			return "0 ms";
		}

		StringBuffer result = new StringBuffer();

		long d = 0L;
		long h = 0L;
		long min = 0L;
		long sec = 0L;

		if (ms >= DAY) {
			d = ms / DAY;
			ms = ms - (d * DAY);
		}

		if (ms >= HOUR) {
			h = ms / HOUR;
			ms = ms - (h * HOUR);
		}

		if (ms >= MINUTE) {
			min = ms / MINUTE;
			ms = ms - (min * MINUTE);
		}

		if (ms >= SECOND) {
			sec = ms / SECOND;
			ms = ms - (sec * SECOND);
		}

		if (d > 0L) {
			result.append(d);
			result.append(" d ");

		}

		if (h > 0L) {
			result.append(h);
			result.append(" h ");

		}

		if (min > 0L) {
			result.append(min);
			result.append(" min ");

		}

		// Seconds are written as " s " here, unlike " sec " in formatTime.
		if (sec > 0L) {
			result.append(sec);
			result.append(" s ");
		}

		if (ms > 0L) {
			result.append(ms);
			result.append(" ms ");
		}

		return result.toString();
	}

	/**
	 * This method formats time duration in milliseconds similar to
	 * formatTimeMs, but rounds according to the biggest time unit. Between 1s
	 * and 1min rounds to seconds, between 1min and 1h to minutes and between
	 * 1h and 1d to hours. For more than 1d rounds to days.
	 */
	public static String formatTimeMsRound(long timeInMs) {
		long ms = timeInMs;

		if (ms < 0L) {
			return "--:--:--";
		}

		if (ms == 0L) {
			return "0 ms";
		}

		if (ms >= DAY) {
			// Divides the full value rather than a remainder, so 90,000 ms gives "1.5 min".
			double result = (double) timeInMs / (double) DAY;
			return decimalFormatterDoubleTwoDigits.format(result) + " d";
		}

		if (ms >= HOUR) {
			double result = timeInMs / (double) HOUR;
			return decimalFormatterDoubleTwoDigits.format(result) + " h";
		}

		if (ms >= MINUTE) {
			double result = timeInMs / (double) MINUTE;
			return decimalFormatterDoubleTwoDigits.format(result) + " min";
		}

		if (ms >= SECOND) {
			double result = timeInMs / (double) SECOND;
			return decimalFormatterDoubleTwoDigits.format(result) + " s";
		}

		// Below one second the value is printed as whole milliseconds.
		return decimalFormatterDoubleTwoDigits.format(timeInMs) + " ms";
	}

	/**
	 * This method formats time duration in milliseconds similar to
	 * formatTimeMs, but leaving out the time units, i.e. the result is
	 * hours:mm:ss, with days counted into the hours
	 * 
	 * @param timeInMs
	 *            The number of milliseconds
	 * @return A string representing the time intervals
	 */
	public static String formatTimeMsInElements(long timeInMs) {

		long ms = timeInMs;

		if (ms < 0L) {
			return "--:--:--";
		}

		if (ms == 0L) {
			return "0:00:00";
		}

		long d = 0L;
		long h = 0L;
		long min = 0L;
		long sec = 0L;

		if (ms >= DAY) {
			d = ms / DAY;
			ms = ms - (d * DAY);
		}

		if (ms >= HOUR) {
			h = ms / HOUR;
			ms = ms - (h * HOUR);
		}

		if (ms >= MINUTE) {
			min = ms / MINUTE;
			ms = ms - (min * MINUTE);
		}

		if (ms >= SECOND) {
			sec = ms / SECOND;
			ms = ms - (sec * SECOND);
		}

		final StringBuffer buffer = new StringBuffer();
		// Days are folded into the hours and leftover milliseconds are dropped; 90,061,000 ms
		// gives "25:01:01", and 500 ms gives "0:00:00".
		h += d * 24;
		buffer.append(h).append(':');

		if (min < 10) {
			buffer.append('0');
		}

		buffer.append(min).append(':');
		if (sec < 10) {
			buffer.append('0');
		}

		buffer.append(sec);
		return buffer.toString();
	}

	/**
	 * Formats a memory size in bytes.
	 * 
	 * @param sizeInBytes
	 *            The memory size, in bytes
	 * @return A string representing the memory size.
	 */
	public static String formatMem(long sizeInBytes) {

		long bytes = sizeInBytes;

		if (bytes < 0L) {
			return "???";
		}

		if (bytes == 0L) {
			return "0 Byte";
		}

		StringBuffer result = new StringBuffer();

		long kb = 0L;
		long mb = 0L;
		long gb = 0L;

		// Binary units; 1,572,864 bytes gives "1 MB 512 KB " with a trailing space.
		if (bytes >= GB) {
			gb = bytes / GB;
			bytes = bytes - (gb * GB);
		}

		if (bytes >= MB) {
			mb = bytes / MB;
			bytes = bytes - (mb * MB);
		}

		if (bytes >= KB) {
			kb = bytes / KB;
			bytes = bytes - (kb * KB);
		}

		if (gb > 0L) {
			result.append(gb);
			result.append(" GB ");
		}

		if (mb > 0L) {
			result.append(mb);
			result.append(" MB ");
		}

		if (kb > 0L) {
			result.append(kb);
			result.append(" KB ");
		}

		if (bytes > 0L) {
			result.append(bytes);
			result.append(" Byte");
		}

		return result.toString();
	}

	/**
	 * Formats a memory size in bytes as x.x KB, x.x MB or x.x GB respectively.
	 */
	public static String formatMemRound(long bytes) {

		if (bytes < 0L) {
			return "???";
		}

		if (bytes == 0L) {
			return "0 Byte";
		}

		double result = 0.0;

		if (bytes >= GB) {
			result = (double) bytes / (double) GB;
			return decimalFormatterDouble.format(result) + " GB";
		}

		if (bytes >= MB) {
			result = (double) bytes / (double) MB;
			return decimalFormatterDouble.format(result) + " MB";
		}

		// 1536 bytes gives "1.5 KB"; below 1 KB the plural "Bytes" is used.
		if (bytes >= KB) {
			result = (double) bytes / (double) KB;
			return decimalFormatterDouble.format(result) + " KB";
		}
		result = bytes;
		return decimalFormatterDouble.format(result) + " Bytes";
	}

	/**
	 * Formats a memory size in bytes always in GB as x.x GB.
	 */
	public static String formatMemGB(long bytes) {
		if (bytes < 0L) {
			return "???";
		}
		// Zero is not special-cased here, so 0 bytes gives "0 GB".
		double result = (double) bytes / (double) GB;
		return decimalFormatterDouble.format(result) + " GB";
	}

	/**
	 * Formats a memory size in bytes always in MB as x.x MB.
	 */
	public static String formatMemMB(long bytes) {
		if (bytes < 0L) {
			return "???";
		}
		double result = (double) bytes / (double) MB;
		return decimalFormatterDouble.format(result) + " MB";
	}

	/**
	 * Formats a memory size in bytes always in KB as x.x KB.
	 */
	public static String formatMemKB(long bytes) {
		if (bytes < 0L) {
			return "???";
		}
		double result = (double) bytes / (double) KB;
		return decimalFormatterDouble.format(result) + " KB";
	}

	/**
	 * Formats a memory size in bytes always in bytes as x.x Bytes.
	 */
	public static String formatMemBytes(long bytes) {
		if (bytes < 0L) {
			return "???";
		}
		return decimalFormatterLong.format(bytes) + " Bytes";
	}

	/**
	 * Formats a memory size in number of bytes with thousands seperator.
	 */
	public static String formatMemSimple(long bytes) {
		// Negative values are not checked and are printed as they are.
		return decimalFormatterLong.format(bytes) + " Bytes";
	}

	/**
	 * Formats a double
	 */
	public static String formatDouble(double number) {
		// Uses the locale default pattern, so fraction digits are limited by that pattern.
		return decimalFormatterLong.format(number);
	}

	/**
	 * Formats a Time in ms
	 */
	public static String formatTimeInMsSimple(long time) {
		return decimalFormatterLong.format(time) + " ms";
	}
}
