package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collection of generally used formatter methods, e.g. for
 * timestamps, memory size and time intervals.
 *
 */
public class Formatter {
    
    /**
     * The day has no leading zero and the month does, in 24-hour time. These formats are static
     * and shared by every caller.
     */
    private static SimpleDateFormat formater = new SimpleDateFormat("d.MM.yyyy HH:mm:ss"); //$NON-NLS-1$
    /**
     * Uses at most three fraction digits and groups thousands with the default locale's
     * separators. For example, 1536 / 1024 gives "1.5".
     */
    private static DecimalFormat decimalFormatterDouble = new DecimalFormat("###,###.###"); //$NON-NLS-1$
    private static DecimalFormat decimalFormatterDoubleTwoDigits = new DecimalFormat("###,###.##"); //$NON-NLS-1$
    /**
     * Uses the default locale pattern. It is shared by formatMemBytes, formatMemSimple,
     * formatDouble and formatTimeInMsSimple.
     */
    private static DecimalFormat decimalFormatterLong = new DecimalFormat();
    
    
    // in micro seconds (factor 1000)
    private static final long MS_US     = 1000;
	/**
	 * One day is 86,400,000,000 us. That is 24 * 60 * 60 * 1000 * 1000.
	 */
	private static final long SECOND_US = 1000 * MS_US;
	private static final long MINUTE_US = 60 * SECOND_US;
	private static final long HOUR_US   = 60 * MINUTE_US;
	private static final long DAY_US    = 24 * HOUR_US;
	private static final long SECOND    = 1000;
	private static final long MINUTE    = 60 * SECOND;
	private static final long HOUR      = 60 * MINUTE;
	private static final long DAY       = 24 * HOUR;
	
    // in bytes (factor 1024)
    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final long GB = 1024 * MB;
    
    
    /**
     * @param ms : time stamp in msec
     * @return string for time stamp
     */
    public static String formatTS(long ms) {
        // Zero and negative timestamps both show as the placeholder, so the epoch instant itself
        // is never formatted.
        if(ms > 0) {
            return formater.format(new Date(ms));
        } else {
            return "-.--.---- --:--:--";  //$NON-NLS-1$
        }
    }
    
    /**
     * @param timeInUs : time in micro seconds
     * @return string with us, ms, s, min, h, d elements
     */
    public static String formatTime(long timeInUs) {
    	
    	long us = timeInUs;
    	if (us < 0) return "--:--:--"; //$NON-NLS-1$
    	if(us == 0) return "0 us";    	 //$NON-NLS-1$
    	
    	StringBuffer result = new StringBuffer();
    	
    	long d, h, min, sec, ms;
    	d = h = min = sec = ms = 0;
    	
// extraction of elements
    	if (us >= DAY_US) {
    		// Units are taken from largest to smallest, and each step leaves only the remainder
    		// for the next. For example, 3,723,000,005 us gives "1 h 2 min 3 sec 5 us ".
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
    	
// string printing    	   	
    	if (d > 0) {
    		result.append(d); result.append(" d ");
		}
    	if (h > 0) {
    		result.append(h); result.append(" h ");
		}
    	if (min > 0) {
    		result.append(min); result.append(" min ");
		}
    	if (sec > 0) {
    		result.append(sec); result.append(" sec ");
		}
    	if (ms > 0) {
    		result.append(ms); result.append(" ms ");
		}
    	if (us > 0) {
    		result.append(us); result.append(" us ");
		}

    	return result.toString();
    }


    /**
     * @param timeInMs
     * @return string with ms, s, min, h, d elements
     */
    public static String formatTimeMs(long timeInMs) {
    	
    	long ms = timeInMs;
    	if (ms < 0) return "--:--:--"; //$NON-NLS-1$
    	if(ms == 0) return "0 ms"; //$NON-NLS-1$
    	
    	StringBuffer result = new StringBuffer();
    	
    	long d, h, min, sec;
    	d = h = min = sec  = 0;
    	
// extraction of elements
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
    	
// string printing    	   	
    	if (d > 0) {
    		result.append(d); result.append(" d ");
		}
    	if (h > 0) {
    		result.append(h); result.append(" h ");
		}
    	if (min > 0) {
    		result.append(min); result.append(" min ");
		}
    	if (sec > 0) {
    		// Seconds are labelled " s " here, but " sec " in formatTime.
    		result.append(sec); result.append(" s ");
		}
    	if (ms > 0) {
    		result.append(ms); result.append(" ms ");
		}

    	return result.toString();
    }

    /**
     * @param timeInMs
     * @return the time rounded to at most two fraction digits in the largest fitting unit (d, h, min, s, ms)
     */
    public static String formatTimeMsRound(long timeInMs) {
    	
    	long ms = timeInMs;
    	if (ms < 0) return "--:--:--"; //$NON-NLS-1$
    	if(ms == 0) return "0 ms"; //$NON-NLS-1$
    	
    	// regarding friendly usage round day format
    	if (ms >= DAY) {
    		// Only the largest fitting unit is printed. For example, 5,400,000 ms gives "1.5 h"
    		// and 90,000 ms gives "1.5 min". The order of these checks decides the unit.
    		double result = (double)timeInMs / (double)DAY;
        	return decimalFormatterDoubleTwoDigits.format(result) +" d"; //$NON-NLS-1$
    	}
    	
    	// regarding friendly usage round h format
    	if (ms >= HOUR) {
    		double result = (double)timeInMs / (double)HOUR;
        	return decimalFormatterDoubleTwoDigits.format(result) +" h"; //$NON-NLS-1$
    	}

    	// regarding friendly usage round min format
    	if (ms >= MINUTE) {
    		double result = (double)timeInMs / (double)MINUTE;
        	return decimalFormatterDoubleTwoDigits.format(result) +" min"; //$NON-NLS-1$
    	}

    	// regarding friendly usage round s format
    	if (ms >= SECOND) {
    		double result = (double)timeInMs / (double)SECOND;
        	return decimalFormatterDoubleTwoDigits.format(result) +" s"; //$NON-NLS-1$
    	}

    	// Below one second the value is printed as whole milliseconds, with grouping.
    	return decimalFormatterDoubleTwoDigits.format(timeInMs) +" ms"; //$NON-NLS-1$
    }

    /**
     * @param timeInMs
     * @return string in format h:mm:ss, days are added to the hours
     */
    public static String formatTimeMsInElements(long timeInMs) {
    	
    	long ms = timeInMs;
    	if (ms < 0) return "--:--:--"; //$NON-NLS-1$
    	if(ms == 0) return "0:00:00"; //$NON-NLS-1$
    	
    	long d, h, min, sec;
    	d = h = min = sec  = 0;
    	
// extraction of elements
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
    	
// string printing
    	StringBuffer buffer = new StringBuffer();
    	// Days are folded into hours, and leftover milliseconds are dropped, not rounded. For
    	// example, 90,061,000 ms gives "25:01:01". Hours are not zero-padded.
    	h = h + d * 24;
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


//---------------------------------------------------    
    
	/**
	 * @param sizeInBytes
	 * @return string with GB, MB, KB and Byte elements
	 */
	public static String formatMem(long sizeInBytes) {
		long bytes = sizeInBytes;
		if (bytes < 0)  return "???";   //$NON-NLS-1$
		if (bytes == 0) return "0 Byte"; //$NON-NLS-1$
		
		StringBuffer result = new StringBuffer();
		
		long kb, mb, gb;
		kb = mb = gb = 0;
		
		// extraction of elements
		if (bytes >= GB) {
			// Units are binary. For example, 1,049,600 bytes gives "1 MB 1 KB ". The final " Byte"
			// part has no trailing space.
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

	    	// string printing    	   	
		if (gb > 0) {
			result.append(gb); result.append(" GB ");
		}
		if (mb > 0) {
			result.append(mb); result.append(" MB ");
		}
		if (kb > 0) {
			result.append(kb); result.append(" KB ");
		}
		if (bytes > 0) {
			result.append(bytes); result.append(" Byte");
		}

		return result.toString();		
	}
	/**
	 * Format: gg,xxx.yyy GB
	 * @param value in bytes
	 * @return gb, mb, kb, bytes formated string gg,xxx.yyy GB mm,xxx.yyy MB kk,xxx.yyy KB bb,xxx bytes
	 */
	public static String formatMemRound(long bytes) {
    	if (bytes < 0)    return "???"; //$NON-NLS-1$
    	if (bytes == 0)   return "0 Byte"; //$NON-NLS-1$
    	
    	// regarding friendly usage round GB format
    	double result = 0;
    	// Only the largest fitting unit is used. For example, 1536 gives "1.5 KB". Values under 1
    	// KB end in " Bytes", not " Byte".
    	if (bytes >= GB) {
    		result = (double)bytes / (double)GB;
        	return decimalFormatterDouble.format(result) + " GB"; //$NON-NLS-1$
    	}
		
    	// regarding friendly usage round MB format
    	if (bytes >= MB) {
    		result = (double)bytes / (double)MB;
        	return decimalFormatterDouble.format(result) + " MB"; //$NON-NLS-1$
    	}
		
    	// regarding friendly usage round KB format
    	if (bytes >= KB) {
    		result = (double)bytes / (double)KB;
        	return decimalFormatterDouble.format(result) + " KB"; //$NON-NLS-1$
    	}

    	result = (double)bytes;
    	return decimalFormatterDouble.format(result) + " Bytes"; //$NON-NLS-1$
	}

	
	public static String formatMemGB(long bytes) {
	    	// The unit is always GB, whatever the size. Zero gives "0 GB", and values under about
	    	// 0.5 MB round to "0 GB" at three fraction digits.
	    	if (bytes < 0)    return "???"; //$NON-NLS-1$
	    	// regarding friendly usage round GB format
	    	double result = (double)bytes / (double) GB;
	    	return decimalFormatterDouble.format(result) + " GB"; //$NON-NLS-1$
	}
	
	
	public static String formatMemMB(long bytes) {
	    	if (bytes < 0)    return "???"; //$NON-NLS-1$
	    	// regarding friendly usage round MB format
	    	double result = (double)bytes / (double) MB;
	    	return decimalFormatterDouble.format(result) + " MB"; //$NON-NLS-1$
	}
    
	
	public static String formatMemKB(long bytes) {
	    	if (bytes < 0)    return "???"; //$NON-NLS-1$
	    	// regarding friendly usage round KB format
	    	double result = (double)bytes / (double) KB;
	    	return decimalFormatterDouble.format(result) + " KB"; //$NON-NLS-1$
	}

	
	/**
	 * optimized for large values!
	 * @param bytes is to be formatted
	 * @return bytes as formated string xxx,xxx,xxx,xxx,xxx Bytes
	 */
	public static String formatMemBytes(long bytes) {
    	if (bytes < 0)    return "???"; //$NON-NLS-1$
		return decimalFormatterLong.format(bytes) + " Bytes"; //$NON-NLS-1$
	}

	public static String formatMemSimple(long bytes) {
		// Unlike formatMemBytes, negative values are formatted as they are.
		return decimalFormatterLong.format(bytes) + " Bytes"; //$NON-NLS-1$
	}

	public static String formatDouble(double d) {
		return decimalFormatterLong.format(d); 
	}
	
	public static String formatTimeInMsSimple(long time) {
		return decimalFormatterLong.format(time) + " ms"; //$NON-NLS-1$
	}
}
