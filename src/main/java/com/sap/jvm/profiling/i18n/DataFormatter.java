package com.sap.jvm.profiling.i18n;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A formatter for data.
 */
public class DataFormatter {
  /**
   * The unit separator between a number and its unit
   */
  public static final String UNIT_SEP = I18n.sanitize("\u2009");
  public static final String UNIT_SEP_THIN = I18n.sanitize("\u200a");

  // scale for complete formatting
  private static final long k = 1024;
  private static final long M = k*k;
  private static final long G = k*k*k;
  private static final long T = k*k*k*k;
  private static final long P = k*k*k*k*k;

  /**
   * Index-aligned with bytesUnit and bytesPerSecondUnit: entry i is the divisor for unit i.
   */
  private static final long [] bytesScale = new long[] {1, k, M, G, T, P};

  // the units
  private static final String bStr;
  private static final String kStr;
  private static final String mStr;
  private static final String gStr;
  private static final String tStr;
  private static final String pStr;
  private static final String bPsStr;
  private static final String kPsStr;
  private static final String mPsStr;
  private static final String gPsStr;
  private static final String tPsStr;
  private static final String pPsStr;
  static {
        // Static initializers run in text order. This block must come after UNIT_SEP and before
        // the unit arrays below, or those would be built from nulls.
        bStr = UNIT_SEP + I18n.__("Unit|bytes", "B");
        kStr = UNIT_SEP + I18n.__("Unit|kilo bytes", "KB");
        mStr = UNIT_SEP + I18n.__("Unit|mega bytes", "MB");
        gStr = UNIT_SEP + I18n.__("Unit|giga bytes", "GB");
        tStr = UNIT_SEP + I18n.__("Unit|tera bytes", "TB");
        pStr = UNIT_SEP + I18n.__("Unit|peta bytes", "PB");
        bPsStr = UNIT_SEP + I18n.__("Unit|bytes per second", "B/s");
        kPsStr = UNIT_SEP + I18n.__("Unit|kilo bytes per second", "KB/s");
        mPsStr = UNIT_SEP + I18n.__("Unit|mega bytes per second", "MB/s");
        gPsStr = UNIT_SEP + I18n.__("Unit|giga bytes per second", "GB/s");
        tPsStr = UNIT_SEP + I18n.__("Unit|tera bytes per second", "TB/s");
        pPsStr = UNIT_SEP + I18n.__("Unit|peta bytes per second", "PB/s");
      }
 
  /**
   * Must stay in the same order as bytesScale.
   */
  private static final String [] bytesUnit = new String[] {
        bStr, kStr, mStr, gStr, tStr, pStr
  };

  private static final String [] bytesPerSecondUnit = new String[] {
    bPsStr, kPsStr, mPsStr, gPsStr, tPsStr, pPsStr
  };

  // the formatter
  private static NumberFormat integerFormat;
  private static NumberFormat twoFractionDigits;
  private static NumberFormat oneFractionDigit;
  private static NumberFormat nFractionDigits;

  private static DateFormat timeStampFormat;
  private static DateFormat timeStampTime;
  private static DateFormat timeStampTimeNoSeconds;
  private static DateFormat timeStampDate;
  private static DateFormat longFormat;

  /**
   * Shared instance, only used while holding timeZoneLock.
   */
  private static SimpleDateFormat millisFormat = new SimpleDateFormat(".SSS");

  /**
   * Formatter for times with variants
   */
  private static DurationFormatter adaptive;
  private static DurationFormatter hhmmss;
  private static DurationFormatter microsFull;



  static {
    // The formatters are bound to the locale at class load time.
    Locale loc = I18n.getLocale();
    initFormatters(loc);
  }
  
  /**
   * Replaces every shared formatter with a new instance for loc. lastTimeZone is left untouched.
   */
  private static void initFormatters(Locale loc) {
    integerFormat = NumberFormat.getIntegerInstance(loc);

    twoFractionDigits = NumberFormat.getNumberInstance(loc);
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
    longFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, loc);

    adaptive = new DurationFormatter(DurationFormat.GLOBAL_TOTAL_ADAPITVE);
    hhmmss   = new DurationFormatter(DurationFormat.HH_MM_SS);
    microsFull = new DurationFormatter(DurationFormat.FULL_TO_MICROS);
  }

  /**
   * Get the nr of bytes text with upper integer / decimal range in scaling.
   *
   * @param nrOfBytes the number of bytes
   *
   * @return the scaled bytes value as a String (including the scaled unit)
   */
  public static String getNrOfBytesText(long nrOfBytes) {
    long absValue = Math.abs(nrOfBytes);
    // The loop starts at 1 because each pass compares against both the previous scale and the
    // current one.
    for (int i = 1; i < bytesScale.length; i++) {
      // Each pass covers one unit: below 1000 of the smaller unit the value is shown as a whole
      // number of it; below 10 of the next unit with two decimals; below 100 with one decimal. So
      // 999 gives "999 B", 1000 gives "0.98 KB" (1000/1024), 5000 gives "4.88 KB", 50000 gives
      // "48.8 KB", and 200000 falls through to the next pass as "195 KB".
      if (absValue < 1000*bytesScale[i-1]) {
        // The NumberFormat instances are shared statics, and NumberFormat keeps state while
        // formatting, so every use is done under a lock on the instance itself.
        synchronized(integerFormat) {
          return integerFormat.format((double) nrOfBytes / bytesScale[i-1]) + bytesUnit[i-1];
        }
      } else if (absValue < 10*bytesScale[i]) {
        synchronized(twoFractionDigits) {
          return twoFractionDigits.format((double) nrOfBytes / bytesScale[i]) + bytesUnit[i];
        }
      } else if (absValue < 100*bytesScale[i]) {
        synchronized(oneFractionDigit) {
          return oneFractionDigit.format((double) nrOfBytes / bytesScale[i]) + bytesUnit[i];
        }
      }
    }
    // Only reached when the absolute value is at least 100 PB; it is then shown as whole
    // petabytes. 100*P still fits in a long, so none of the thresholds overflow.
    synchronized(integerFormat) {
      return integerFormat.format((double) nrOfBytes / bytesScale[bytesScale.length-1]) + bytesUnit[bytesScale.length-1];
    }
  }

  /**
   * Get the nr of bytes per second text with upper integer / decimal range in scaling.
   *
   * @param nrOfBytes the number of bytes
   *
   * @return the scaled bytes / second value as a String (including the scaled unit per second)
   */
  public static String getNrOfBytesPerSecondText(long nrOfBytes) {
    long absValue = Math.abs(nrOfBytes);
    for (int i = 1; i < bytesScale.length; i++) {
      if (absValue < 1000*bytesScale[i-1]) {
        synchronized(integerFormat) {
          return integerFormat.format((double) nrOfBytes / bytesScale[i-1]) + bytesPerSecondUnit[i-1];
        }
      } else if (absValue < 10*bytesScale[i]) {
        synchronized(twoFractionDigits) {
          return twoFractionDigits.format((double) nrOfBytes / bytesScale[i]) + bytesPerSecondUnit[i];
        }
      } else if (absValue < 100*bytesScale[i]) {
        synchronized(oneFractionDigit) {
          return oneFractionDigit.format((double) nrOfBytes / bytesScale[i]) + bytesPerSecondUnit[i];
        }
      }
    }
    synchronized(integerFormat) {
      return integerFormat.format((double) nrOfBytes / bytesScale[bytesScale.length-1]) + bytesPerSecondUnit[bytesScale.length-1];
    }
  }
  /**
   * Gets the text for an integer number relevant for display in browser or table.
   * 
   * @param number the number to examine
   * 
   * @return the text representation that can be displayed anywhere in the UI
   * 
   * @see #getNumberText(double)
   */
  public static String getNumberText(long number) {
    synchronized (integerFormat) {
      return integerFormat.format(number);
    }
  }

  public static String getNumberText(double number) {
    double abs = Math.abs(number);
    // Precision shrinks as the magnitude grows: 123.4 gives "123", 12.34 gives "12.3", 1.234 gives
    // "1.23".
    if (abs >= 100.0) {
      return getNumberText(number, 0);
    } else if (abs >= 10.0) {
      return getNumberText(number, 1);
    } else {
      return getNumberText(number, 2);
    }
  }

  public static String getNumberText(double number, int fractionDigits) {  
    // nFractionDigits is reconfigured on every call, so setting the digits and formatting must
    // happen under the same lock. Otherwise a concurrent call could change the digit count between
    // the two steps.
    synchronized (nFractionDigits) {
      nFractionDigits.setMaximumFractionDigits(fractionDigits);
      nFractionDigits.setMinimumFractionDigits(fractionDigits);
      return nFractionDigits.format(number);
    }
  }

  /**
   * Get number text with unit
   *
   * @param number the number value
   * @param unit the unit
   *
   * @return the text
   */
  public static String getUnitText(long number, String unit) {
    // An empty unit returns the bare number without a separator; a null unit throws a
    // NullPointerException.
    if (unit.length() == 0) {
      return getNumberText(number);
    } else {
      return getNumberText(number) + UNIT_SEP + unit;
    }
  }

  public static String getUnitText(double number, int fractionDigits, String unit) {
    if (unit.length() == 0) {
      return getNumberText(number, fractionDigits);
    } else {
      return getNumberText(number, fractionDigits) + UNIT_SEP + unit;
    }
  }

  /**
   * Get a percentage with a number of digits after the decimal point depending on its size.
   *
   * @param percentage the percentage as a fraction (0..1 scale)
   *
   * @return the percentage text (with "%" unit)
   */
  public static String getPercentage(final double percentage) {
    double p;
    boolean isNegative = false;

    // The sign is stripped so the size thresholds work on the magnitude, and the message pattern
    // places the minus sign. For example, -0.0523 becomes "- 5.23 %".
    if (percentage < 0) {
      isNegative = true;
      p = -percentage * 100;
    } else {
      p = percentage * 100;
    }
    String pAsString;

    // Smaller percentages get more decimals: 5.23, 52.3 and 523 for fractions 0.0523, 0.523 and
    // 5.23.
    if (p < 10) {
      synchronized (twoFractionDigits) {
        pAsString = twoFractionDigits.format(p);
      }
    } else if (p < 100) {
      synchronized (oneFractionDigit) {
        pAsString = oneFractionDigit.format(p);
      }
    } else {
      synchronized (integerFormat) {
        pAsString = integerFormat.format(p);
      }
    }

    if (isNegative) {
      return I18n.___3("- {0}{1}%", pAsString, UNIT_SEP);
    } else {
      return I18n.___3("{0}{1}%", pAsString, UNIT_SEP);
    }
  }

  /**
   * Get a percentage with a specific nr of digits after the decimal point.
   *
   * @param percentage the percentage as a fraction (0..1 scale)
   * @param nrOfDigits the number of digits (after the decimal point)
   *
   * @return the percentage text (with "%" unit)
   */
  public static String getPercentage(double percentage, int nrOfDigits) {
    double p;
    boolean isNegative = false;

    if (percentage < 0) {
      isNegative = true;
      p = -percentage * 100;
    } else {
      p = percentage * 100;
    }

    String pAsString = getNumberText(p, nrOfDigits);

    if (isNegative) {
      return I18n.___3("- {0}{1}%", pAsString, UNIT_SEP);
    } else {
      return I18n.___3("{0}{1}%", pAsString, UNIT_SEP);
    }
  }

  /**
   * The zone the date formatters were last set to, so that repeated calls with the same zone skip
   * setTimeZone.
   */
  private static TimeZone lastTimeZone = null;

  /**
   * Guards the date formatters, lastTimeZone, fieldSeconds and millisFormat together.
   */
  private static Object timeZoneLock = new Object();

  /**
   * The caller must hold timeZoneLock, because this mutates the shared DateFormats that are then
   * used for formatting. Zones are compared by reference, so a different instance of the same zone
   * just resets them again. Passing null before any zone was set leaves the formatters in their
   * default zone.
   */
  private static void updateTimeZone(TimeZone tz) {
    if (tz != lastTimeZone) {
      timeStampFormat.setTimeZone(tz);
      timeStampTime.setTimeZone(tz);
      timeStampTimeNoSeconds.setTimeZone(tz);
      timeStampDate.setTimeZone(tz);
      longFormat.setTimeZone(tz);
      lastTimeZone = tz;
    }
  }

  /**
   * Get a time stamp within a specified time zone.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStamp(long ts, TimeZone tz) {
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      return timeStampFormat.format(new Date(ts));
    }
  }

  /**
   * Get a time stamp within a specified time zone - including seconds but no milliseconds.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampSeconds(long ts, TimeZone tz) {
    StringBuilder result = new StringBuilder();
    Date date = new Date(ts);
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      result.append(timeStampDate.format(date));
      result.append(" "); 
      result.append(timeStampTime.format(date));
    }
    return result.toString();
  }

  /**
   * Get a time stamp within a specified time zone - only showing the time without milliseconds. The locale specific seconds pattern will decide, if seconds
   * are going be shown or not.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampTime(long ts, TimeZone tz) {
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      return timeStampTime.format(new Date(ts));
    }
  }

  /**
   * Get a time stamp within a specified time zone - only showing the time in the locale specific short format, without milliseconds.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampTimeNoSeconds(long ts, TimeZone tz) {
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      return timeStampTimeNoSeconds.format(new Date(ts));
    }
  }

  /**
   * Get a time stamp within a specified time zone - only showing the Date without time.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampDate(long ts, TimeZone tz) {
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      return timeStampDate.format(new Date(ts));
    }
  }

  /**
   * Get a time stamp within a specified time zone - displaying date and detailed time with millisecond precision.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampDetailed(long ts, TimeZone tz) {
    // The date and the time part each take the lock separately, so a concurrent call with another
    // zone can run between them. Each part is still formatted in tz.
    return getTimeStampDate(ts, tz) + " " + getTimeStampTimeDetailed(ts, tz);
  }

  /**
   * Get a "long description" of a date and time.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampLong(long ts, TimeZone tz) {
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      return longFormat.format(new Date(ts));
    }
  }

  /**
   * Shared and rewritten on every detailed format call; only use it under timeZoneLock.
   */
  private static FieldPosition fieldSeconds = new FieldPosition(DateFormat.SECOND_FIELD);

  /**
   * Get a time stamp within a specified time zone - only showing the time string with millisecond precision.
   *
   * @param ts the time stamp to display
   * @param tz the time zone
   *
   * @return the String representation of the time stamp within the specified time zone
   */
  public static String getTimeStampTimeDetailed(long ts, TimeZone tz) {
    // medium time format, milliseconds inserted right after the seconds field
    StringBuffer result = new StringBuffer();
    synchronized (timeZoneLock) {
      updateTimeZone(tz);
      // format() writes the end of the seconds field into the shared fieldSeconds, so reading it
      // must stay inside the same lock. If the locale's medium pattern has no seconds field, the
      // end index stays 0 and the milliseconds are inserted at the front.
      timeStampTime.format(new Date(ts), result, fieldSeconds);
      // millisFormat is shared too and only contributes the ".SSS" millisecond part of ts. It is
      // used only under timeZoneLock.
      result.insert(fieldSeconds.getEndIndex(), millisFormat.format(Long.valueOf(ts)));
    }
    return result.toString();
  }

  /**
   * Creates a representation of a given duration as hours, minutes and seconds.
   * 
   * @param durationMs the duration in milliseconds
   * 
   * @return a text representing a duration in format hh:mm:ss
   */
  public static String getMillisDurationTextHMS(long durationMs) {
    // DurationFormatter works in nanoseconds, so milliseconds are multiplied by 10^6. Inputs above
    // about 9.2*10^12 ms (about 106 days) overflow the long.
    return hhmmss.getDurationAsString(durationMs * 1000 * 1000);
  }
  
  /**
   * Get the duration in seconds as a two-unit String. Depending on the duration the result would be days hours, hours minutes, minutes seconds.
   *
   * @param durationInSeconds the duration in seconds
   *
   * @return the duration as a two unit text
   */
  public static String getSecondsDurationAsTwoUnits(long durationInSeconds) {
    // Lower units are truncated, not rounded. For example, 125 s gives 2 min 5 s, 3725 s gives 1 h
    // 2 min, and 90000 s (1500 min) gives 1 d 1 h. Negative durations always take this first
    // branch.
    if (durationInSeconds < 3600) {
      long minutes = durationInSeconds / 60;
      long seconds = durationInSeconds - minutes * 60;
      return I18n.formatText(DurationFormatter.mPattern, "", minutes, seconds);
    }
    long durationMinutes = durationInSeconds / 60;
    if (durationMinutes < 1440) {
      long hours = durationMinutes / 60;
      long minutes = durationMinutes - hours * 60;
      return I18n.formatText(DurationFormatter.hPattern, "", hours, minutes);
    }
    long durationHours = durationMinutes / 60;
    long days = durationHours / 24;
    long hours = durationHours - days * 24;
    return I18n.formatText(DurationFormatter.dPattern, "", days, hours);
  }

  /**
   * Get the duration in seconds as a two-unit String. Depending on a given base distance the result would be days hours, hours minutes, minutes seconds.
   *
   * @param durationInSeconds the duration in seconds
   * @param base the base (rough distance) to determine the representation
   *
   * @return the duration as a two split unit text
   */
  public static String[] getSecondsDurationAsTwoSplitUnits(long durationInSeconds, long base) {
    // The representation is chosen by base, not by the duration. With base 60, 7200 s becomes "120
    // m" and "0 s". The numbers are concatenated without locale formatting.
    if (base < 3600) {
      long minutes = durationInSeconds / 60;
      long seconds = durationInSeconds - minutes * 60;
      return new String[] { "" + minutes + UNIT_SEP_THIN + DurationFormatter.mUnit, "" + seconds + UNIT_SEP_THIN + DurationFormatter.sUnit };
    }
    long durationMinutes = durationInSeconds / 60;
    if (base < 24 * 3600) {
      long hours = durationMinutes / 60;
      long minutes = durationMinutes - hours * 60;
      return new String[] { "" + hours + UNIT_SEP_THIN + DurationFormatter.hUnit, "" + minutes + UNIT_SEP_THIN + DurationFormatter.mUnit };
    }
    long durationHours = durationMinutes / 60;
    long days = durationHours / 24;
    long hours = durationHours - days * 24;
    return new String[] { "" + days + UNIT_SEP_THIN + DurationFormatter.dUnit, "" + hours + UNIT_SEP_THIN + DurationFormatter.hUnit };
  }

  /**
   * Get text for a duration with units adapted to the duration.
   *
   * @param microseconds the duration in microseconds
   *
   * @return the duration text with adapted units
   */
  public static String getMicrosDurationText(long microseconds) {
    // Microseconds become nanoseconds; beyond about 9.2*10^15 µs the product overflows.
    return adaptive.getDurationAsString(microseconds * 1000);
  }

  /**
   * Same as {@link #getMicrosDurationText(long)}, but always using the full representation down to microseconds.
   */
  public static String getMicrosDurationTextFull(long microseconds) {
    return microsFull.getDurationAsString(microseconds * 1000);
  }

  /**
   * Get the duration in microsecond as text with varied units - dependent on its value and a given base distance.
   *
   * @param microseconds the duration in microseconds
   * @param base the base (rough distance) to determine the representation
   *
   * @return the duration text with varied unit and precision
   */
  public static String getMicrosDurationText(long microseconds, long base) {
    // Both the duration and the base are converted to nanoseconds, so they stay in the same unit.
    return adaptive.getDurationAsString(microseconds * 1000, base * 1000);    
  }

  /**
   * Same as {@link #getMicrosDurationText(long, long)} with the duration itself as base, but passing in a duration in nanoseconds instead.
   */
  public static String getNanosDurationText(long nanoseconds) {
    return adaptive.getDurationAsString(nanoseconds, nanoseconds);
  }

  /**
   * Prints every time stamp variant for the German and the US locale. It re-initialises the shared
   * formatters, which stay set to the US locale afterwards.
   */
  public static void main(String args[]) {
    Date date = new Date();

    long ts = date.getTime();
    TimeZone tz = TimeZone.getDefault();
    
    initFormatters(Locale.GERMAN);

    System.out.println("Time stamp formats (german locale):");
    System.out.println("===================================");
    System.out.println("\njust time:");
    System.out.println("  getTimeStampTimeNoSeconds (short, no seconds):     " + getTimeStampTimeNoSeconds(ts, tz));
    System.out.println("  getTimeStampTime (normal):                         " + getTimeStampTime(ts, tz));
    System.out.println("  getTimeStampTimeDetailed (including millis):       " + getTimeStampTimeDetailed(ts, tz));
    System.out.println("\njust date:");
    System.out.println("  getTimeStampDate (short date):                     " + getTimeStampDate(ts, tz));
    System.out.println("\nfull time stamp:");
    System.out.println("  getTimeStamp (short date, short time):             " + getTimeStamp(ts, tz));
    System.out.println("  getTimeStampSeconds (short date, normal time):     " + getTimeStampSeconds(ts, tz));
    System.out.println("  getTimeStampDetailed (normal date, detailed time): " + getTimeStampDetailed(ts, tz));
    System.out.println("  getTimeStampLong (long date and time):             " + getTimeStampLong(ts, tz));
    
    initFormatters(Locale.US);

    System.out.println("\nTime stamp formats (US locale):");
    System.out.println("===================================");
    System.out.println("\njust time:");
    System.out.println("  getTimeStampTimeNoSeconds (short, no seconds):     " + getTimeStampTimeNoSeconds(ts, tz));
    System.out.println("  getTimeStampTime (normal):                         " + getTimeStampTime(ts, tz));
    System.out.println("  getTimeStampTimeDetailed (including millis):       " + getTimeStampTimeDetailed(ts, tz));
    System.out.println("\njust date:");
    System.out.println("  getTimeStampDate (short date):                     " + getTimeStampDate(ts, tz));
    System.out.println("\nfull time stamp:");
    System.out.println("  getTimeStamp (short date, short time):             " + getTimeStamp(ts, tz));
    System.out.println("  getTimeStampSeconds (short date, normal time):     " + getTimeStampSeconds(ts, tz));
    System.out.println("  getTimeStampDetailed (normal date, detailed time): " + getTimeStampDetailed(ts, tz));
    System.out.println("  getTimeStampLong (long date and time):             " + getTimeStampLong(ts, tz));
  }
}
