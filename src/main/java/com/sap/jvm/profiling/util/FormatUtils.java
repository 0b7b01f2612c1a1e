/*
 * Turns raw byte counts and nanosecond durations into display strings. Each duration goes through
 * a unit-specific method that scales it to hundredths of that unit, and getDurationAsString then
 * decides how many decimals to show. A minimum unit above one minute selects an
 * hours-minutes-seconds layout instead. The shared NumberFormat instances use the default locale
 * and are configured once in the static block.
 */
package com.sap.jvm.profiling.util;

import java.text.NumberFormat;

public class FormatUtils {
	/* used to calculate nano seconds */
	private static final long NANO_SCALE =  1L;
	private static final long MICRO_SCALE =      1000L;
	private static final long MILLI_SCALE =   1000000L;
	private static final long SECOND_SCALE =  1000000000L;

	private static final int HOUR=60*60*1000;
	private static final int MINUTE=60*1000;
	private static final int SECONDS=1000;
	private static final int NANOS_PER_MILLI=1000*1000;

	private static final NumberFormat integerFormat;
	private static final NumberFormat durationFormat1;
	private static final NumberFormat durationFormat2;
	static {
		integerFormat = NumberFormat.getInstance();
		durationFormat1 = NumberFormat.getInstance();
		durationFormat1.setMinimumFractionDigits(1);
		durationFormat1.setMaximumFractionDigits(1);
		durationFormat2 = NumberFormat.getInstance();
		durationFormat2.setMinimumFractionDigits(2);
		durationFormat2.setMaximumFractionDigits(2);
	}

	/**
	 * Unit thresholds are tested on the absolute value, so negative sizes scale like positive
	 * ones. Under 1024 the raw count prints with " B"; otherwise the value gets two decimals, e.g.
	 * 1536 gives "1.50 kB" with the locale's decimal separator.
	 */
	public static String formattedBytes(long bytes) {

		final long TB = 1024L * 1024L * 1024L * 1024L;
		final long GB = 1024L * 1024L * 1024L;
		final long MB = 1024L * 1024L;
		final long kB = 1024L;

		final long absoluteBytes = Math.abs(bytes);
		if (absoluteBytes < kB) {
			return bytes + " B";
		}

		double displayNum = bytes;
		String unit = null;
		if (absoluteBytes >= TB) {
			displayNum /= (double) TB;
			unit = "TB";
		} else if (absoluteBytes >= GB) {
			displayNum /= (double) GB;
			unit = "GB";
		} else if (absoluteBytes >= MB) {
			displayNum /= (double) MB;
			unit = "MB";
		} else if (absoluteBytes >= kB) {
			displayNum /= (double) kB;
			unit = "kB";
		}
		assert unit != null;
		return String.format("%.2f %s", displayNum, unit);
	}

	/**
	 * With minUnit 1 the chain below always reaches the nanosecond branch, so this prints a whole
	 * number of nanoseconds, just as formattedTimeStamp does.
	 */
	public static String formattedDuration(long time) {
		return getElapseNanoSeconds(time * NANO_SCALE,NANO_SCALE);
	}

	public static String formattedTimeStamp(long time) {
		return getDurationAsNanoseconds(time);
	}

	/**
	 * Returns a string of elapsed time in user-friendly string.
	 *
	 * @param time the non-normalized time in nanoseconds
	 * @param minUnit the absolute minimum unit in nanoseconds
	 *
	 * @return String suffixed by the appropriate units
	 */
	public static String getElapseNanoSeconds(long time, long minUnit) {
		// minUnit picks the display unit, largest first; e.g. 1,000,000 is below a second but at
		// least a millisecond, so the time prints in ms.
		if(minUnit > SECOND_SCALE * 60L) {
			return getDurationAsHHMMSS(time);
		} else if(minUnit >= SECOND_SCALE) { // return in seconds
			return getDurationAsSeconds(time, false);
		} else if(minUnit >= MILLI_SCALE) { // return in millieseconds
			return getDurationAsMilliseconds(time, false);
		} else if(minUnit >= MICRO_SCALE) { // return in microseconds
			return getDurationAsMicroseconds(time, false);
		} else { // return in nanoseconds
			return getDurationAsNanoseconds(time);
		}
	}

	/**
	 * time is in hundredths of the unit. With returnInt, or at 100 units or more, the fraction is
	 * truncated. Under 10 units up to two decimals show, otherwise one, and zero digits are
	 * dropped: 253 gives "2.53", 250 gives "2.5", 1234 gives "12.3", 12345 gives "123".
	 */
	private static String getDurationAsString(long time, String unit, boolean returnInt) {
		String retString;
		if (returnInt || time >=10000L){
			retString = integerFormat.format(time / 100L) + " " + unit;
		} else {
			if (time < 1000L){
				if (time % 100L != 0 && time % 10L != 0){
					retString = durationFormat2.format((double)time/100d) + " " + unit;
				} else if (time % 100L != 0){
					retString = durationFormat1.format((double)time/100d) + " " + unit;
				} else {
					retString = integerFormat.format(time / 100L) + " " + unit;
				}
			} else {
				if (time % 100L != 0){
					retString = durationFormat1.format((double)time/100d) + " " + unit;
				} else {
					retString = integerFormat.format(time / 100L) + " " + unit;
				}
			}
		}
		return retString;
	}

	/**
	 * Multiplying by 100 before the integer division keeps two decimal digits: 1,500,000,000 ns
	 * becomes 150 hundredths, which prints as "1.5 s".
	 */
	private static String getDurationAsSeconds(long nanosecs, boolean returnInt) {
		return getDurationAsString((nanosecs * 100L)/SECOND_SCALE, "s", returnInt);
	}

	private static String getDurationAsMilliseconds(long nanosecs, boolean returnInt) {
		return getDurationAsString((nanosecs * 100L)/MILLI_SCALE, "ms", returnInt);
	}

	private static String getDurationAsMicroseconds(long nanosecs, boolean returnInt) {
		return getDurationAsString((nanosecs * 100L)/MICRO_SCALE, "us", returnInt);
	}

	private static String getDurationAsNanoseconds(long nanoseconds) {
		return getDurationAsString((nanoseconds * 100L)/NANO_SCALE, "ns", true);
	}

	/**
	 * @param time duration in nanoseconds
	 */
	private static String getDurationAsHHMMSS(long time) {
		/* convert nanoseconds to milliseconds */
		time /= NANOS_PER_MILLI;
		// With time now in milliseconds, whole hours, minutes and seconds are peeled off in turn.
		// 3,723,045 ms leaves 1, 2, 3 and 45 and prints "1h 02m 03.045s"; under a minute only the
		// milliseconds are padded, e.g. "5.007s".
		long hour = time / HOUR;
		time = time - (HOUR * hour);
		long min = time / MINUTE;
		time = time - (MINUTE * min);
		long sec = time / SECONDS;
		time = time - (SECONDS * sec);
		StringBuffer sb = new StringBuffer();
		if ( hour > 0 ){
			sb.append(hour)
			.append("h ");
		} 
		if (hour > 0 || min > 0){
			if (min < 10 && hour > 0){
				sb.append('0');
			}
			sb.append(min)
			.append("m ");
		}
		if (sec < 10 && (hour > 0 || min > 0)){
			sb.append('0');
		}
		sb.append(sec)
		.append('.');
		if (time < 10 ){
			sb.append("00");
		} else
		if (time < 100 ){
			sb.append('0');
		}
		sb.append(time)
		.append('s');
		return sb.toString();
	}
}
