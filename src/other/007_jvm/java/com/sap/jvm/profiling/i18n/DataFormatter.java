package com.sap.jvm.profiling.i18n;

import static com.sap.jvm.profiling.i18n.I18n.__;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class for localized formatting of data
 */
public class DataFormatter {
	// Separators between number and unit (thin space and hair space)
	public final static String UNIT_SEP = "\u2009";
	public final static String UNIT_SEP_THIN = "\u200A";

	private static final long k = 1024;         // kilo
	private static final long M = k * k;        // mega
	private static final long G = k * M;        // giga
	private static final long T = k * G;        // tera
	private static final long P = k * T;        // peta

	/**
	 * Entry i is 1024^i, and the index matches bytesUnit and bytesPerSecondUnit, so the three
	 * arrays must keep the same length and order.
	 */
	private static final long[] bytesScale = {1, k, M, G, T, P};

	private static final String bStr = UNIT_SEP + __("Unit|bytes", "B");
	private static final String kStr = UNIT_SEP + __("Unit|kilo bytes", "KB");
	private static final String mStr = UNIT_SEP + __("Unit|mega bytes", "MB");
	private static final String gStr = UNIT_SEP + __("Unit|giga bytes", "GB");
	private static final String tStr = UNIT_SEP + __("Unit|tera bytes", "TB");
	private static final String pStr = UNIT_SEP + __("Unit|peta bytes", "PB");

	private static final String bPsStr = UNIT_SEP + __("Unit|bytes per second", "B/s");
	private static final String kPsStr = UNIT_SEP + __("Unit|kilo bytes per second", "KB/s");
	private static final String mPsStr = UNIT_SEP + __("Unit|mega bytes per second", "MB/s");
	private static final String gPsStr = UNIT_SEP + __("Unit|giga bytes per second", "GB/s");
	private static final String tPsStr = UNIT_SEP + __("Unit|tera bytes per second", "TB/s");
	private static final String pPsStr = UNIT_SEP + __("Unit|peta bytes per second", "PB/s");


	private static final String[] bytesUnit = new String[] {
	    bStr, kStr, mStr, gStr, tStr, pStr
    };

	private static final String[] bytesPerSecondUnit = new String[] {
	    bPsStr, kPsStr, mPsStr, gPsStr, tPsStr, pPsStr
    };

	private static NumberFormat integerFormat;

	private static NumberFormat twoFractionDigits; // 0.00

	private static NumberFormat oneFractionDigit; // 0.0

	private static NumberFormat nFractionDigits;  // 0...n

	private static DateFormat timeStampFormat;

	private static DateFormat timeStampTime;

	private static DateFormat timeStampTimeNoSeconds;

	private static DateFormat timeStampDate;

	private static SimpleDateFormat millisFormat = new SimpleDateFormat(".SSS");

	private static DurationFormatter adaptive;

	private static DurationFormatter hhmmss;

	private static DurationFormatter microsFull;

	// used for timestamp.detailed
	private static FieldPosition fieldSeconds = new FieldPosition(DateFormat.SECOND_FIELD);

	static {
		Locale loc = I18n.getLocale();
		initFormatters(loc);
	}

	/**
	 * This replaces every locale-dependent formatter, and main calls it again to switch locales.
	 * The unit label strings are fixed when the class loads and do not change here.
	 */
	private static void initFormatters(Locale loc) {
		integerFormat = NumberFormat.getIntegerInstance(loc);
    	twoFractionDigits = NumberFormat.getNumberInstance(loc);
    	// Setting both minimum and maximum fixes the output at exactly two decimals, so "2.00 KB"
    	// keeps its trailing zeros.
    	twoFractionDigits.setMaximumFractionDigits(2);
    	twoFractionDigits.setMinimumFractionDigits(2);
    	oneFractionDigit = NumberFormat.getNumberInstance(loc);
    	oneFractionDigit.setMaximumFractionDigits(1);
    	oneFractionDigit.setMinimumFractionDigits(1);
    	nFractionDigits = NumberFormat.getNumberInstance(loc);
    	timeStampFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, loc);
    	timeStampTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
    	timeStampTimeNoSeconds = DateFormat.getTimeInstance(DateFormat.SHORT, loc);
    	timeStampDate = DateFormat.getDateInstance(DateFormat.SHORT, loc);
    	adaptive = new DurationFormatter(DurationFormat.GLOBAL_TOTAL_ADAPITVE);
    	hhmmss = new DurationFormatter(DurationFormat.HH_MM_SS);
    	microsFull = new DurationFormatter(DurationFormat.FULL_TO_MICROS);
	}

	/**
	 * Formats the given number of bytes.
	 * @param nrOfBytes the number of bytes
	 * @return the text
	 */
	public static String getNrOfBytesText(long nrOfBytes) {
		// The sign stays on nrOfBytes and only absValue picks the unit, so negative sizes print
		// with a minus sign. Math.abs(Long.MIN_VALUE) stays negative, so that one value falls into
		// the first branch and is shown in bytes.
		long absValue = Math.abs(nrOfBytes);
		for (int i = 1; i < bytesScale.length; i++) {
			// Below 1000 of the previous unit, show a whole number of that unit, so up to three
			// digits appear before switching. Examples: 999 gives "999 B", 1500 gives "1.46 KB"
			// (two digits below 10 units), 20000 gives "19.5 KB" (one digit below 100 units), and
			// 150000 gives "146 KB" on the next pass.
			if (absValue < 1000 * bytesScale[i-1]) {
				// NumberFormat instances are not thread-safe, so every use of a shared formatter
				// locks on that formatter.
				synchronized (integerFormat) {
					return integerFormat.format((double) nrOfBytes / bytesScale[i-1]) + bytesUnit[i-1];
				}
			}
			if (absValue < 10 * bytesScale[i]) {
				synchronized (twoFractionDigits) {
					return twoFractionDigits.format((double) nrOfBytes / bytesScale[i]) + bytesUnit[i];
				}
			}
			if (absValue < 100 * bytesScale[i]) {
				synchronized (oneFractionDigit) {
					return oneFractionDigit.format((double) nrOfBytes / bytesScale[i]) + bytesUnit[i];
				}
			}
		}
		// Values of 1000 PB and above stay in PB as a whole number, since there is no larger unit.
		synchronized (integerFormat) {
			return integerFormat.format((double) nrOfBytes / bytesScale[bytesScale.length-1]) + bytesUnit[bytesScale.length-1];
		}
	}

	/**
	 * Formats the given number of bytes per second.
	 * @param nrOfBytes the number of bytes per second
	 * @return the text
	 */
	public static String getNrOfBytesPerSecondText(long nrOfBytes) {
		long absValue = Math.abs(nrOfBytes);
		for (int i = 1; i < bytesScale.length; i++) {
			// Same thresholds as getNrOfBytesText, but with per-second unit labels.
			if (absValue < 1000 * bytesScale[i-1]) {
				synchronized (integerFormat) {
					return integerFormat.format((double) nrOfBytes / bytesScale[i-1]) + bytesPerSecondUnit[i-1];
				}
			}
			if (absValue < 10 * bytesScale[i]) {
				synchronized (twoFractionDigits) {
					return twoFractionDigits.format((double) nrOfBytes / bytesScale[i]) + bytesPerSecondUnit[i];
				}
			}
			if (absValue < 100 * bytesScale[i]) {
				synchronized (oneFractionDigit) {
					return oneFractionDigit.format((double) nrOfBytes / bytesScale[i]) + bytesPerSecondUnit[i];
				}
			}
		}
		synchronized (integerFormat) {
			return integerFormat.format((double) nrOfBytes / bytesScale[bytesScale.length-1]) + bytesPerSecondUnit[bytesScale.length-1];
		}
	}
	/**
	 * Formats the given number.
	 * @param number the number
	 * @return the text
	 */
	public static String getNumberText(long number) {
		synchronized (integerFormat) {
			return integerFormat.format(number);
		}
	}

	/**
	 * Formats the given number with up to the given number of fraction digits
	 * @param number the number
	 * @param fractionDigits the maximum number of fraction digits
	 * @return the text
	 */
	public static String getNumberText(double number, int fractionDigits){
		synchronized (nFractionDigits) {
			nFractionDigits.setMaximumFractionDigits(fractionDigits);
			return nFractionDigits.format(number);
		}
	}

	/**
	 * Formats the given timestamp.
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStamp(long ts){
		synchronized (timeStampFormat) {
			return timeStampFormat.format(new Date(ts));
		}
	}

	/**
	 * Formats the date part of the given timestamp (short format) and time part (with seconds)
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStampSeconds(long ts){
		StringBuilder result = new StringBuilder();
		Date date = new Date(ts);
		// first, the date part
		synchronized (timeStampDate) {
			result.append(timeStampDate.format(date));
		}
		result.append(" ");
		synchronized (timeStampTime) {
			result.append(timeStampTime.format(date));
		}
		return result.toString();
	}

	/**
	 * Formats the time part of the given timestamp with seconds.
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStampTime(long ts){
		synchronized (timeStampTime) {
			return timeStampTime.format(new Date(ts));
		}
	}

	/**
	 * Formats the time part (without seconds) of the given timestamp.
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStampTimeNoSeconds(long ts){
		synchronized (timeStampTimeNoSeconds) {
			return timeStampTimeNoSeconds.format(new Date(ts));
		}
	}

	/**
	 * Formats the date part of the given timestamp.
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStampDate(long ts){
		synchronized (timeStampDate) {
			return timeStampDate.format(new Date(ts));
		}
	}

	/**
	 * Formats the given timestamp in a detailed way (down to milliseconds).
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStampDetailed(long ts){
		// The date and the time are formatted under separate locks, not as one atomic step.
		return getTimeStampDate(ts) + " " + getTimeStampTimeDetailed(ts);
	}

	/**
	 * Formats the time part of the given timestamp with milliseconds
	 * @param ts the timestamp in milliseconds
	 * @return the text
	 */
	public static String getTimeStampTimeDetailed(long ts){
		// The lock covers timeStampTime and also the shared fieldSeconds, which format()
		// overwrites on every call.
		synchronized (timeStampTime) {
			StringBuffer result = new StringBuffer();
			timeStampTime.format(new Date(ts), result, fieldSeconds);
			// fieldSeconds now holds the end of the seconds field, so the milliseconds go right
			// after the seconds and before any AM/PM marker. Example: "3:04:05 PM" becomes
			// "3:04:05.042 PM".
			result.insert(fieldSeconds.getEndIndex(), millisFormat.format(ts));
			return result.toString();
		}
	}

	/**
	 * Formats the given number of milliseconds in hh:mm:ss.
	 * @param durationMs the number of milliseconds
	 * @return the text
	 */
	public static String getMillisDurationTextHMS(long durationMs) {
		// Milliseconds are scaled to nanoseconds, so 1500 ms is passed as 1 500 000 000. The
		// product overflows a long above about 9.2e12 ms (roughly 106 days).
		return hhmmss.getDurationAsString(durationMs * 1000L * 1000L);
	}

	/**
	 * Formats the given duration (in seconds) using two aggregated time units.
	 * @param durationInSeconds the duration in seconds
	 * @return the text
	 */
	public static String getSecondsDurationAsTwoUnits(long durationInSeconds) {
		// Under an hour the result is minutes and seconds. Above that, seconds are truncated: 3725
		// s gives 1 h 2 min, and 90061 s gives 1 d 1 h.
		if (durationInSeconds < 60L * 60L) {
			long minutes = durationInSeconds / 60L;
			long seconds = durationInSeconds - minutes * 60L;
			return I18n.formatText(DurationFormatter.mPattern, "", minutes, seconds);
		}
		long durationMinutes = durationInSeconds / 60L;
		if (durationMinutes < 60L * 24L) { // less than a day?
			long hours = durationMinutes  / 60L;
			long minutes = durationMinutes - hours * 60L;
			return I18n.formatText(DurationFormatter.hPattern, "", hours, minutes);
		} else {
			long durationHours = durationMinutes / 60L;
			long days = durationHours / 24L;
			long hours = durationHours - days * 24L;
			return I18n.formatText(DurationFormatter.dPattern, "", days, hours);
		}
	}

	/**
	 * Formats the given duration (in seconds) as two separate time units.
	 * The time units are chosen by base.
	 * @param durationInSeconds the duration in seconds to be formatted
	 * @param base the base in seconds from which the time units are derived
	 * @return the string array containing the two slices of the given duration
	 */
	public static String[] getSecondsDurationAsTwoSplitUnits(long durationInSeconds, long base) {
		// The units follow base, not the duration itself. A duration longer than base keeps
		// counting in the smaller unit, so 7200 s with a base of 1800 gives "120 m" and "0 s".
		if (base < 60L * 60L) { // shorter than one hour
			long minutes = durationInSeconds / 60L;
			long seconds = durationInSeconds - minutes * 60L;
			return new String[] {minutes + UNIT_SEP_THIN + DurationFormatter.mUnit, seconds + UNIT_SEP_THIN + DurationFormatter.sUnit};
		} else {
			long durationMinutes = durationInSeconds / 60L;
			if (base < 60L * 60L * 24L) { // shorter than one day?
				long hours = durationMinutes  / 60L;
				long minutes = durationMinutes - hours * 60L;
				return new String[] {hours + UNIT_SEP_THIN + DurationFormatter.hUnit, minutes + UNIT_SEP_THIN + DurationFormatter.mUnit};
			} else {
				long durationHours = durationMinutes / 60L;
				long days = durationHours / 24L;
				long hours = durationHours - days * 24L;
				return new String[] {days + UNIT_SEP_THIN + DurationFormatter.dUnit, hours + UNIT_SEP_THIN + DurationFormatter.hUnit};
			}
		}
	}

	/**
	 * Formats the given duration (in microseconds) as duration using an adaptive format.
	 * @param microseconds the duration in microseconds
	 * @return the text
	 */
	public static String getMicrosDurationText(long microseconds) {
		// Microseconds are scaled by 1000 to the nanoseconds that the DurationFormatter receives.
		return adaptive.getDurationAsString(microseconds * 1000L);
	}

	/**
	 * Formats the given duration (in microseconds) as duration breaking down all time units.
	 * @param microseconds the duration in microseconds
	 * @return the text
	 */
	public static String getMicrosDurationTextFull(long microseconds) {
		return microsFull.getDurationAsString(microseconds * 1000L);
	}

	/**
	 * Formats the given duration (in microseconds) as duration using an adaptive format.
	 * @param microseconds the duration in microseconds
	 * @param base a base value in microseconds that is used to derive the formatting style
	 * @return the text
	 */
	public static String getMicrosDurationText(long microseconds, long base) {
		// Both the duration and the base are scaled from microseconds to nanoseconds, so they stay
		// comparable.
		return adaptive.getDurationAsString(microseconds * 1000L, base * 1000L);
	}

	/**
	 * Formats the given duration (in nanoseconds) as duration using an adaptive format.
	 * @param nanoseconds the duration in nanoseconds
	 * @return the text
	 */
	public static String getNanosDurationText(long nanoseconds) {
		// The duration also serves as its own base, so the style is chosen from the value itself.
		return adaptive.getDurationAsString(nanoseconds, nanoseconds);
	}

	/**
	 * This demo prints every timestamp style for two locales. It leaves the formatters set to
	 * Locale.US afterwards.
	 */
	public static void main(String[] args) {
		Date date = new Date();
		long ts = date.getTime();
		initFormatters(Locale.GERMAN);
		System.out.println("Time stamp formats (german locale):");
		System.out.println("===================================");
		System.out.println("\njust time:");
		System.out.println("  getTimeStampTimeNoSeconds (short):             " + getTimeStampTimeNoSeconds(ts));
		System.out.println("  getTimeStampTime (normal):                     " + getTimeStampTime(ts));
		System.out.println("  getTimeStampTimeDetailed (long):               " + getTimeStampTimeDetailed(ts));
		System.out.println("\njust date:");
		System.out.println("  getTimeStampDate (short date):                 " + getTimeStampDate(ts));
		System.out.println("\nfull time stamp:");
		System.out.println("  getTimeStamp (short date, short time):         " + getTimeStamp(ts));
		System.out.println("  getTimeStampSeconds (short date, normal time): " + getTimeStampSeconds(ts));
		System.out.println("  getTimeStampDetailed (long time and date):     " + getTimeStampDetailed(ts));
		initFormatters(Locale.US);
		System.out.println("\nTime stamp formats (US locale):");
		System.out.println("===================================");
		System.out.println("\njust time:");
		System.out.println("  getTimeStampTimeNoSeconds (short):             " + getTimeStampTimeNoSeconds(ts));
		System.out.println("  getTimeStampTime (normal):                     " + getTimeStampTime(ts));
		System.out.println("  getTimeStampTimeDetailed (long):               " + getTimeStampTimeDetailed(ts));
		System.out.println("\njust date:");
		System.out.println("  getTimeStampDate (short date):                 " + getTimeStampDate(ts));
		System.out.println("\nfull time stamp:");
		System.out.println("  getTimeStamp (short date, short time):         " + getTimeStamp(ts));
		System.out.println("  getTimeStampSeconds (short date, normal time): " + getTimeStampSeconds(ts));
		System.out.println("  getTimeStampDetailed (long time and date):     " + getTimeStampDetailed(ts));

	}
}
