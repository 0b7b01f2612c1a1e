/*
 * Formats nanosecond durations and timestamps as text. getElapseNanoSeconds picks a unit from a
 * scale argument. Each unit helper converts the value to hundredths of that unit, and
 * getDurationAsString then chooses the number of decimals from that hundredths value.
 */
package com.sap.jvm.profiling.util;

import java.text.NumberFormat;

public class FormatUtils {

	/**
	 * Nanoseconds per unit, used both as scale thresholds and as divisors.
	 */
	private static final long	NANO_SCALE	= 1L;

	private static final long	MICRO_SCALE	= 1000L;

	private static final long	MILLI_SCALE	= 1000000L;

	private static final long	SECOND_SCALE		= 1000000000L;

	/**
	 * Milliseconds per hour, minute and second, used by getDurationAsHHMMSS after it converts to
	 * milliseconds.
	 */
	private static final int	HOUR		= 3600000;

	private static final int	MINUTE		= 60000;

	private static final int	SECONDS		= 1000;

	private static final int	NANOS_PER_MILLI = 1000000;

	/**
	 * These formats use the default locale and are shared across calls; NumberFormat is not
	 * synchronized, so each use locks the format it calls.
	 */
	private final static NumberFormat integerFormat = NumberFormat.getInstance();
	private final static NumberFormat durationFormat1 = NumberFormat.getInstance();
	private final static NumberFormat durationFormat2 = NumberFormat.getInstance();

	static {
		durationFormat1.setMinimumFractionDigits(1);
		durationFormat1.setMaximumFractionDigits(1);
		durationFormat2.setMinimumFractionDigits(2);
		durationFormat2.setMaximumFractionDigits(2);
	}

	public static String formattedDuration(long duration) {
		// With a scale of 1 every duration ends in the nanosecond branch and prints as a whole
		// number, for example 1500 gives "1,500 ns" in an English locale.
		return getElapseNanoSeconds(duration * 1l, NANO_SCALE);
	}

	/**
	 * Timestamps always print as whole nanoseconds, whatever their size.
	 */
	public static String formattedTimeStamp(long timeStampInNanos) {
		return getDurationAsNanoseconds(timeStampInNanos);
	}

	public static String getElapseNanoSeconds(long elapse, long scale) {
		// The hour and minute format applies only when scale exceeds 60000 * 1000 * 1000000 =
		// 6e13; the long cast keeps that product from overflowing int.
		if (scale > (long) MINUTE * 1000 * NANOS_PER_MILLI)
			return getDurationAsHHMMSS(elapse);
		else if (scale >= SECOND_SCALE)
			return getDurationAsSeconds(elapse, false);
		else if (scale >= MILLI_SCALE)
			return getDurationAsMilliseconds(elapse, false);
		else if (scale >= MICRO_SCALE)
			return getDurationAsMicroseconds(elapse, false);
		return getDurationAsNanoseconds(elapse);
	}

	/**
	 * Here duration counts hundredths of the unit, so 150 means 1.5.
	 */
	private static String getDurationAsString(long duration, String unit, boolean forceWholeWholeNumbers) {
		// From 10000, which is 100 units, or when forced, integer division drops the fraction, so
		// 12345 prints 123.
		if (forceWholeWholeNumbers || duration >= 100 * 100) {
			synchronized(integerFormat) {
				return integerFormat.format(duration / 100l) + " " + unit;
			}
		} else if (duration >= 100 * 10) {
			if (duration % 100 != 0) {
				synchronized(durationFormat1) {
					return durationFormat1.format(((double)duration) / 100) + " " + unit;
				}
			} else {
				synchronized(integerFormat) {
					return integerFormat.format(duration / 100l) + " " + unit;
				}
			}
		}
		else {
			// Below 10 units there are two decimals when the last digit is nonzero (123 prints
			// 1.23), one when only the tenths are nonzero (120 prints 1.2), and none for whole
			// values.
			if (duration % 100 != 0 && duration % 10 != 0) {
				synchronized(durationFormat2) {
					return durationFormat2.format(((double)duration) / 100d) + " " + unit;
				}
			} else if (duration % 100 != 0) {
				synchronized(durationFormat1) {
					return durationFormat1.format(((double)duration) / 100) + " " + unit;
				}
			}
			else {
				synchronized(integerFormat) {
					return integerFormat.format(duration / 100l) + " " + unit;
				}
			}
		}
	}

	/**
	 * Multiplies before dividing to keep hundredths: 1500000000 ns becomes 150 and prints "1.5 s".
	 */
	private static String getDurationAsSeconds(long elapse, boolean forceWholeWholeNumbers) {
		// seconds
		long duration = elapse * 100l / SECOND_SCALE;
		return getDurationAsString(duration, "s", forceWholeWholeNumbers);
	}

	/**
	 * 2345678 ns becomes 234 hundredths and prints "2.34 ms".
	 */
	private static String getDurationAsMilliseconds(long elapse, boolean forceWholeWholeNumbers) {
		// milliseconds
		long duration = elapse * 100l / MILLI_SCALE;
		return getDurationAsString(duration, "ms", forceWholeWholeNumbers);
	}

	private static String getDurationAsMicroseconds(long elapse, boolean forceWholeWholeNumbers) {
		// microseconds
		long duration = elapse * 100l / MICRO_SCALE;
		return getDurationAsString(duration, "us", forceWholeWholeNumbers);
	}

	/**
	 * Always forced to whole numbers, so the multiply and the later divide by 100 cancel and the
	 * raw nanosecond count is printed.
	 */
	private static String getDurationAsNanoseconds(long elapse) {
		// nanoseconds
		long duration = elapse * 100l / NANO_SCALE;
		return getDurationAsString(duration, "ns", true);
	}

	/**
	 * For 3723004000000 ns this gives 1 h, 2 min, 3 s and 4 ms, printed as "1h 02m 03.004s".
	 */
	private static String getDurationAsHHMMSS(long elapse) {
		// Nanoseconds below a millisecond are truncated.
		long milli = elapse / NANOS_PER_MILLI;
		long hours = milli / HOUR;
		milli -= hours * HOUR;
		long mins = milli / MINUTE;
		milli -= mins * MINUTE;
		long seconds = milli / SECONDS;
		milli -= seconds * SECONDS;
		StringBuffer result = new StringBuffer();
		if (hours > 0)
			result.append(hours).append("h ");
		if (hours > 0 || mins > 0) {
			// Minutes and seconds are zero-padded only when a larger unit precedes them, so 5
			// seconds alone prints "5.000s".
			if (mins < 10 && hours > 0)
				result.append('0');
			result.append(mins).append("m ");
		}
		if (seconds < 10 && (hours > 0 || mins > 0))
			result.append('0');
		result.append(seconds).append('.');
		// Pads milliseconds to three digits.
		if (milli < 10)
			result.append("00");
		else if (milli < 100)
			result.append('0');
		result.append(milli).append('s');
		return result.toString();
	}
}
