/*
 * Turns raw numbers into display text for jvmmon: timestamps, durations in microseconds or
 * milliseconds, and memory sizes in bytes. Most duration and size methods either split the value
 * into whole units from largest to smallest by division and subtraction, or pick the largest unit
 * that fits and print the whole value as a rounded fraction of it. Every method except
 * formatMemSimple, formatDouble and formatTimeInMsSimple returns a placeholder instead of a number
 * for negative input. The format objects are static fields shared by all calls.
 */
package com.sap.jvm.tools.monitor.jvmmon;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatter {

	private static SimpleDateFormat formater = new SimpleDateFormat("d.MM.yyyy HH:mm:ss");
	/**
	 * Groups thousands and keeps at most three fraction digits, so 1536.5 prints as 1,536.5 in an
	 * English locale.
	 */
	private static DecimalFormat decimalFormatterDouble 	= new DecimalFormat("###,###.###");
	private static DecimalFormat decimalFormatterDoubleTwoDigits = new DecimalFormat("###,###.##");
	/**
	 * Default locale pattern: grouping and at most three fraction digits.
	 */
	private static DecimalFormat decimalFormatterLong 	= new DecimalFormat();
	
	/**
	 * Unit sizes in microseconds, used only by formatTime.
	 */
	private static final long MS_US 	= 1000;
	private static final long SECOND_US = 1000000;
	private static final long MINUTE_US = 60000000;
	private static final long HOUR_US = 3600000000L;
	private static final long DAY_US = 86400000000L;
	
	/**
	 * Unit sizes in milliseconds.
	 */
	private static final long SECOND = 1000;
	private static final long MINUTE = 60000;
	private static final long HOUR = 3600000;
	private static final long DAY = 86400000;
	
	/**
	 * Binary units: a KB is 1024 bytes, an MB 1,048,576.
	 */
	private static final long KB = 1024;
	private static final long MB = 1024 * KB;
	private static final long GB = 1024 * MB;


	public static String formatTS(long ms) {
		// Zero and negative times show as a blank date placeholder, not the epoch.
		if(ms > 0)
			return formater.format(new Date(ms));
		else
			return "-.--.---- --:--:--"; 
	}


	/**
	 * Example: 3,723,004,005 us gives 1 h, then 2 min, 3 sec, 4 ms and 5 us left, so "1 h 2 min 3
	 * sec 4 ms 5 us " with a trailing space; zero units are left out.
	 */
	public static String formatTime(long timeInUs) {
		// -- Here time in us
		long us = timeInUs;
		if(us < 0)
			return "--:--:--";
		if(us == 0)
			return "0 us";
		
		StringBuffer result = new StringBuffer();
		long d = 0;
		long h = 0;
		long min = 0;
		long sec = 0;
		long ms = 0;
		if(us >= DAY_US) {
			d = us / DAY_US;
			us -= (d * DAY_US);
		}
		if(us >= HOUR_US) {
			h = us / HOUR_US;
			us -= (h * HOUR_US);
		}
		if(us >= MINUTE_US) {
			min = us / MINUTE_US;
			us -= (min * MINUTE_US);
		}
		if(us >= SECOND_US) {
			sec = us / SECOND_US;
			us -= (sec * SECOND_US);
		}
		if(us >= MS_US) {
			ms = us / MS_US;
			us -= (ms * MS_US);
		}

		if(d>0) {
			result.append(d);
			result.append(" d ");
		}
		
		if(h>0) {
			result.append(h);
			result.append(" h ");
		}
		if(min>0) {
			result.append(min);
			result.append(" min ");
		}
		if(sec>0) {
			result.append(sec);
			result.append(" sec ");
		}
		if(ms>0) {
			result.append(ms);
			result.append(" ms ");
		}
		if(us>0) {
			result.append(us);
			result.append(" us ");
		}
		
		return result.toString();
	}
	
	/**
	 * Same splitting as formatTime but from milliseconds with seconds written as "s": 61,000 gives
	 * "1 min 1 s ".
	 */
	public static String formatTimeMs(long timeInMs) {
		// -- Here time in ms
		long ms = timeInMs;
		
		if(ms < 0)
			return "--:--:--";
		if(ms == 0)
			return "0 ms";
		
		StringBuffer result = new StringBuffer();
		long d = 0;
		long h = 0;
		long min = 0;
		long sec = 0;
		
		if(ms >= DAY) {
			d = ms / DAY;
			ms -= (d * DAY);
		}
		if(ms >= HOUR) {
			h = ms / HOUR;
			ms -= (h * HOUR);
		}
		if(ms >= MINUTE) {
			min = ms/ MINUTE;
			ms -= (min * MINUTE);
		}
		if(ms >= SECOND) {
			sec = ms/ SECOND;
			ms -= (sec * SECOND);
		}

		if(d>0) {
			result.append(d);
			result.append(" d ");
		}
		
		if(h>0) {
			result.append(h);
			result.append(" h ");
		}
		if(min>0) {
			result.append(min);
			result.append(" min ");
		}
		if(sec>0) {
			result.append(sec);
			result.append(" s ");
		}
		if(ms>0) {
			result.append(ms);
			result.append(" ms ");
		}
		
		return result.toString();
	}

	/**
	 * Divides the whole input by the largest unit it reaches and keeps two decimals: 5,400,000 ms
	 * gives "1.5 h", and 90,000 ms gives "1.5 min".
	 */
	public static String formatTimeMsRound(long timeInMs) {
		// -- Here time in ms
		long ms = timeInMs;
		
		if(ms < 0)
			return "--:--:--";
		if(ms == 0)
			return "0 ms";
		
		if(ms >= DAY) {
			double result = ((double) timeInMs) / DAY;
			return decimalFormatterDoubleTwoDigits.format(result) + " d";
		}
		if(ms >= HOUR) {
			double result = ((double) timeInMs) / HOUR;
			return decimalFormatterDoubleTwoDigits.format(result) + " h";
		}
		if(ms >= MINUTE) {
			double result = ((double) timeInMs) / MINUTE;
			return decimalFormatterDoubleTwoDigits.format(result) + " min";
		}
		if(ms >= SECOND) {
			double result = ((double) timeInMs) / SECOND;
			return decimalFormatterDoubleTwoDigits.format(result) + " s";
		} else {
			return decimalFormatterDoubleTwoDigits.format((double) timeInMs) + " ms";			
		}
	}
	
	/**
	 * Fixed h:mm:ss layout with days folded into hours and leftover milliseconds dropped:
	 * 90,061,500 ms splits into 1 d 1 h 1 min 1 s, giving "25:01:01"; anything under a second
	 * gives "0:00:00".
	 */
	public static String formatTimeMsInElements(long timeInMs) {
		long ms = timeInMs;
		if(ms < 0)
			return "--:--:--";
		if(ms == 0)
			return "0:00:00";
		
		long d = 0;
		long h = 0;
		long min = 0;
		long sec = 0;
		
		if(ms >= DAY) {
			d = ms / DAY;
			ms -= (d * DAY);
		}
		if(ms >= HOUR) {
			h = ms/ HOUR;
			ms -= (h * HOUR);
		}
		if(ms >= MINUTE) {
			min = ms/ MINUTE;
			ms -= (min * MINUTE);
		}
		if(ms >= SECOND) {
			sec = ms/ SECOND;
			ms -= (sec * SECOND);
		}
		
		StringBuffer buffer = new StringBuffer();
		h += (d * 24);
		buffer.append(h).append(':');
		if(min < 10)
			buffer.append('0');
		buffer.append(min).append(':');
		if(sec < 10)
			buffer.append('0');
		buffer.append(sec) ;

		return buffer.toString();
	}
	
	/**
	 * Transform a memory measure in terms of the size in bytes.
	 */
	public static String formatMem(long memInBytes) {
		// -- Mem. value given in Bytes
		long bytes = memInBytes;
		
		// Example: 1,049,600 bytes is 1 MB plus 1,024, so "1 MB 1 KB "; only a final byte count
		// ends without a trailing space.
		if(bytes < 0)
			return "???";
		if(bytes == 0)
			return "0 Byte";
		
		StringBuffer result = new StringBuffer();
		long kb = 0;
		long mb = 0;
		long gb = 0;
		if(bytes >= GB) {
			gb = bytes / GB;
			bytes -= (gb * GB);
		}
		if(bytes >= MB) {
			mb = bytes / MB;
			bytes -= (mb * MB);
		}
		if(bytes >= KB) {
			kb = bytes / KB;
			bytes -= (kb * KB);
		}

		if(gb>0) {
			result.append(gb);
			result.append(" GB ");
		}
		if(mb>0) {
			result.append(mb);
			result.append(" MB ");
		}
		if(kb>0) {
			result.append(kb);
			result.append(" KB ");
		}
		if(bytes>0) {
			result.append(bytes);
			result.append(" Byte");
		}
		
		return result.toString();
		
	}
	
	/**
	 * Picks the largest binary unit reached and keeps up to three decimals: 1,572,864 bytes gives
	 * "1.5 MB"; below 1 KB the plural "Bytes" is used, unlike the "0 Byte" of zero.
	 */
	public static String formatMemRound(long memInBytes) {
		long bytes = memInBytes;
		
		if(bytes < 0)
			return "???";
		if(bytes == 0)
			return "0 Byte";
		
		double result = 0;
		if(bytes >= GB) {
			// -- Try to round here
			result = ((double) bytes) / (GB);
			return decimalFormatterDouble.format(result) + " GB";
		}
		else if(bytes >= MB) {
			result = ((double) bytes) / (MB);
			return decimalFormatterDouble.format(result) + " MB";
		}
		else if(bytes >= KB) {
			result = ((double) bytes) / (KB);
			return decimalFormatterDouble.format(result) + " KB";
		}
		else {
			result = (double) bytes;
			return decimalFormatterDouble.format(result) + " Bytes";
		}
	}
	
	/**
	 * Always in GB, so zero gives "0 GB" and 1 MB rounds to "0.001 GB".
	 */
	public static String formatMemGB(long memInBytes) {
		long bytes = memInBytes;
		
		if(bytes < 0)
			return "???";
		double result = ((double) bytes) / (GB);
		return decimalFormatterDouble.format(result) + " GB";
	}
	
	public static String formatMemMB(long memInBytes) {
		long bytes = memInBytes;
		
		if(bytes < 0)
			return "???";
		double result = ((double) bytes) / (MB);
		return decimalFormatterDouble.format(result) + " MB";
	}

	public static String formatMemKB(long memInBytes) {
		long bytes = memInBytes;

		if(bytes < 0)
			return "???";
		double result = ((double) bytes) / (KB);
		return decimalFormatterDouble.format(result) + " KB";
	}
	

	/**
	 * Exact byte count with grouping, e.g. "1,024 Bytes".
	 */
	public static String formatMemBytes(long memInBytes) {
		long bytes = memInBytes;
		
		if(bytes < 0)
			return "???";
		return decimalFormatterLong.format(bytes) + " Bytes";
	}
	
	public static String formatMemSimple(long memInBytes) {
		// No negative check here: -5 prints as "-5 Bytes".
		long bytes = memInBytes;
		return decimalFormatterLong.format(bytes) + " Bytes";		
	}
	
	public static String formatDouble(double number) {
		return decimalFormatterLong.format(number);
	}

	
	public static String formatTimeInMsSimple(long timeInMs) {
		return decimalFormatterLong.format(timeInMs) + " ms";
	}
}
