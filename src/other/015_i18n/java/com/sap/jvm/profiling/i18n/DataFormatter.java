package com.sap.jvm.profiling.i18n;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Encapsulates all conversion of data which are later visible via the
 * GUI, i.e. in tables, tree labels, etc.
 *
 */
public class DataFormatter {
  //=========================================================================
  // static fields
  //=========================================================================
  public static final String UNIT_SEP      = I18n.sanitize("\u2009");
  public static final String UNIT_SEP_THIN = I18n.sanitize("\u200A");

  // constants for prefixes, based on the binary base 1024
  private static final long k = 1024L;
  private static final long M =  1024 * k;
  private static final long G =  1024 * M;
  private static final long T =  1024 * G;
  private static final long P =  1024 * T;

  /**
   * The scale and unit arrays are parallel, with index i being the i-th prefix. bytesScale,
   * bytesUnit, bytesPerSecondUnit, hzUnit and normalScale must keep six entries in the same order.
   * The largest thresholds built from them, 1000 * bytesScale[4] and 100 * bytesScale[5], still
   * fit in a long.
   */
  private final static long[] bytesScale = new long[] {1L, k, M, G, T, P};
  private final static long[] normalScale = new long[] {1L, 1000L, 1000L*1000L, 1000L*1000L*1000L, 1000L*1000L*1000L*1000L, 1000L*1000L*1000L*1000L*1000L};

  private static final String bStr  = UNIT_SEP + I18n._ss("Unit|bytes", "B");
  private static final String kStr  = UNIT_SEP + I18n._ss("Unit|kilo bytes", "KB");
  private static final String mStr  = UNIT_SEP + I18n._ss("Unit|mega bytes", "MB");
  private static final String gStr  = UNIT_SEP + I18n._ss("Unit|giga bytes", "GB");
  private static final String tStr  = UNIT_SEP + I18n._ss("Unit|tera bytes", "TB");
  private static final String pStr  = UNIT_SEP + I18n._ss("Unit|peta bytes", "PB");

  private static final String bPsStr = UNIT_SEP + I18n._ss("Unit|bytes per second", "B/s");
  private static final String kPsStr = UNIT_SEP + I18n._ss("Unit|kilo bytes per second", "KB/s");
  private static final String mPsStr = UNIT_SEP + I18n._ss("Unit|mega bytes per second", "MB/s");
  private static final String gPsStr = UNIT_SEP + I18n._ss("Unit|giga bytes per second", "GB/s");
  private static final String tPsStr = UNIT_SEP + I18n._ss("Unit|tera bytes per second", "TB/s");
  private static final String pPsStr = UNIT_SEP + I18n._ss("Unit|peta bytes per second", "PB/s");

  private final static String[] bytesUnit = new String[] {
			bStr,
			kStr,
			mStr,
			gStr,
			tStr,
			pStr
			};

  private final static String[] bytesPerSecondUnit = new String[] {
		bPsStr,
		kPsStr,
		mPsStr,
		gPsStr,
        tPsStr,
        pPsStr
		};

  private final static String[] hzUnit = new String[] {
		"Hz",
		"kHz",
		"MHz",
		"GHz",
		"THz",
		"PHz"
		};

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
   * This produces only the dot and the three millisecond digits that are appended after the
   * seconds.
   */
  private static SimpleDateFormat millisFormat = new SimpleDateFormat(".SSS");

  private static DurationFormatter adaptive;
  private static DurationFormatter hhmmss;
  private static DurationFormatter microsFull;

  /**
   * This is overwritten by each format call that is given it, so it is used only under
   * timeZoneLock.
   */
  private static FieldPosition fieldSeconds = new FieldPosition(DateFormat.SECOND_FIELD);

  //=========================================================================
  // static initializer and tooling
  //=========================================================================
  static
  {
    // The locale is read once, when the class loads. A later locale change takes effect only
    // through initFormatters.
    Locale loc = I18n.getLocale();
    initFormatters(loc);
  }

  private static void initFormatters(Locale loc)
  {
    // Every shared formatter is rebuilt for loc. All threads use these instances, so each use
    // below locks on the instance itself or on timeZoneLock.
    integerFormat = NumberFormat.getIntegerInstance(loc);
    twoFractionDigits = NumberFormat.getNumberInstance(loc);
    twoFractionDigits.setMaximumFractionDigits(2);
    twoFractionDigits.setMinimumFractionDigits(2);
    oneFractionDigit = NumberFormat.getNumberInstance(loc);
    oneFractionDigit.setMaximumFractionDigits(1);
    oneFractionDigit.setMinimumFractionDigits(1);
    nFractionDigits = NumberFormat.getNumberInstance(loc);
    timeStampFormat = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.SHORT, loc);
    timeStampTime =  DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
    timeStampTimeNoSeconds = DateFormat.getTimeInstance(DateFormat.SHORT, loc);
    timeStampDate = DateFormat.getDateInstance(DateFormat.SHORT, loc);
    longFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, loc);

    adaptive = new DurationFormatter(DurationFormat.GLOBAL_TOTAL_ADAPITVE);
    hhmmss = new DurationFormatter(DurationFormat.HH_MM_SS);
    microsFull = new DurationFormatter(DurationFormat.FULL_TO_MICROS);
  }

  //=========================================================================
  // public methods
  //=========================================================================

  /**
   * Return the number of bytes as a string with kB, MB, GB, TB units. It
   * uses powers of 1024.
   *
   * @param nrOfBytes The number of bytes.
   * @return The number of bytes as a string with units.
   */
  public static String getNrOfBytesText(long nrOfBytes, long base)
  {
    // base only selects the unit and the precision, and nrOfBytes is divided by the chosen scale.
    // Several values formatted with one shared base therefore end up in the same unit. The sign
    // comes from nrOfBytes alone.
    base = Math.abs(base);
    int i; // 0 : bytes, 1 : kB, 2 : MB, 3 : GB, 4: TB, 5: PB

    for (i = 1; i < bytesScale.length; i++)
    {
      // For each prefix i, base picks one of three forms: an integer in the previous unit below
      // 1000 of that unit, two fraction digits below 10 of unit i, or one fraction digit below 100
      // of unit i. For example, base 1000 gives 1000/1024 = "0.98 KB", base 50000 gives "48.8 KB",
      // and base 200000 reaches i=2 and gives "195 KB".
      if (base < 1000 * bytesScale[i-1])
      {
        String s;
        // NumberFormat instances are not thread-safe, so every use of a shared one is synchronized
        // on that instance.
        synchronized (integerFormat)
        {
          s = integerFormat.format( (double) nrOfBytes
              / (double) bytesScale[i-1])
              + bytesUnit[i-1];
        }
        return s;
      }

      if (base < 10 * bytesScale[i])
      {
        String s;
        synchronized (twoFractionDigits)
        {
          s = twoFractionDigits.format((double) nrOfBytes /
            (double) bytesScale[i]) + bytesUnit[i];
        }
        return s;
      }

      if (base < 100 * bytesScale[i])
      {
        String s;
        synchronized (oneFractionDigit)
        {
          s = oneFractionDigit.format((double) nrOfBytes /
              (double) bytesScale[i]) + bytesUnit[i];
        }
        return s;
      }
    }

    // This is reached only when base is at least 100 PB, and the value is then shown in whole PB.
    String s;
    // use integer digits for the biggest units
    synchronized(integerFormat)
    {
      s = integerFormat.format(
          (double) nrOfBytes / (double) bytesScale[bytesScale.length - 1]
          ) + bytesUnit[bytesScale.length - 1];
    }
    return s;
  }

  /**
   * Return the number of bytes as a string with kB, MB, GB, TB units. It
   * uses powers of 1024.
   *
   * @param nrOfBytes The number of bytes.
   * @return The number of bytes as a string with units.
   */
  public static String getNrOfBytesText(long nrOfBytes)
  {
    return getNrOfBytesText(nrOfBytes, nrOfBytes);
  }
  /**
   * @param nrOfBytes The number of bytes.
   * @return The number of bytes as a string with units.
   */
  public static String getNrOfBytesPerSecondText(long nrOfBytes)
  {
    int i; // 0 : bytes, 1 : kiB, 2 : MiB, 3 : GiB, 4 : TiB, 5 : PiB

    // Unlike getNrOfBytesText, this has no separate base. The magnitude of the value itself picks
    // the unit, using the same thresholds.
    long base = Math.abs(nrOfBytes);

    for (i = 1; i < bytesScale.length; i++)
    {
      if (base  < 1000 * bytesScale[i-1])
      {
        String s;
        synchronized (integerFormat)
        {
          s = integerFormat.format( (double) nrOfBytes
              / (double) bytesScale[i-1])
              + bytesPerSecondUnit[i-1];
        }
        return s;
      }
      if (base  < 10 * bytesScale[i])
      {
        String s;
        synchronized (twoFractionDigits)
        {
          s = twoFractionDigits.format((double) nrOfBytes
              / (double) bytesScale[i]) + bytesPerSecondUnit[i];
        }
        return s;
      }

      if (base  < 100 * bytesScale[i])
      {
        String s;
        synchronized (oneFractionDigit)
        {
          s = oneFractionDigit.format((double) nrOfBytes
              / (double) bytesScale[i]) + bytesPerSecondUnit[i];
        }
        return s;
      }
    }

    String s;
    // use integer digits for the biggest units
    synchronized(integerFormat)
    {
      s = integerFormat.format(
          (double) nrOfBytes / (double) bytesScale[bytesScale.length - 1])
          + bytesPerSecondUnit[bytesScale.length - 1];
    }
    return s;
  }

  /**
   * Return the frequency as a string with Hz, kHz, MHz, GHz, THz, PHz units.
   * It uses powers of 1000.
   *
   * @param frequency The frequency in Hz.
   * @return The frequency as a string with units.
   */
  public static String getFrequencyText(long frequency)
  {
    return getNumberText(frequency, hzUnit);
  }

  /**
   * Return the number as a string with kilo, Mega, Giga, Tera units. It
   * uses powers of 1000.
   *
   * @param value The number.
   * @return The value as a string with units.
   */
  public static String getNumberText(long value, String[] unitNames)
  {
    return getNumberText(value, value, unitNames);
  }

  /**
   * Return the number as a string with kilo, Mega, Giga, Tera units. It
   * uses powers of 1000.
   *
   * @param value The number.
   * @return The value as a string with units.
   */
  public static String getNumberText(long value, long base, String[] unitNames)
  {
    // unitNames needs at least normalScale.length entries, because the fallback reads index 5. The
    // unit follows a plain space, not UNIT_SEP. For example, value and base 1500000 reach i=2 and
    // give "1.50 MHz".
    base = Math.abs(base);
    int i; // 0 : base unit, 1 : kilo, 2 : mega, 3 : giga, 4: tera, 5: peta

    for (i = 1; i < normalScale.length; i++)
    {
      if (base < 1000 * normalScale[i-1])
      {
        String s;
        synchronized (integerFormat)
        {
          s = integerFormat.format( (double) value
              / (double) normalScale[i-1])
              + " " + unitNames[i-1];
        }
        return s;
      }

      if (base < 10 * normalScale[i])
      {
        String s;
        synchronized (twoFractionDigits)
        {
          s = twoFractionDigits.format((double) value /
            (double) normalScale[i]) + " " + unitNames[i];
        }
        return s;
      }

      if (base < 100 * normalScale[i])
      {
        String s;
        synchronized (oneFractionDigit)
        {
          s = oneFractionDigit.format((double) value /
              (double) normalScale[i]) + " " + unitNames[i];
        }
        return s;
      }
    }

    String s;
    // use integer digits for the biggest units
    synchronized(integerFormat)
    {
      s = integerFormat.format(
          (double) value / (double) normalScale[normalScale.length - 1]
          ) + " " + unitNames[normalScale.length - 1];
    }
    return s;
  }

  /**
   * Return the integer number as string according to the current locale.
   *
   * @param number The number.
   * @return The number as string.
   */
  public static String getNumberText(long number)
  {
    String s;
    synchronized (integerFormat)
    {
      s = integerFormat.format(number);
    }
    return s;
  }

  /**
   * Return a double number. The number is displayed with up to two fraction
   * digits. The precision is 0.01 digits if the number is less than 10.0,
   * 0.1 digits if the number is less than 100.0, and integer if the number
   * is 100.0 or above.
   *
   * @param number The number.
   * @return The number as a locale specific string.
   */
  public static String getNumberText(double number)
  {
    final double abs = Math.abs(number);
    // The precision is chosen from the magnitude, so 123.456 gives "123", 12.34 gives "12.3" and
    // 1.234 gives "1.23".
    if (abs >= 100.0) return getNumberText(number, 0);
    else if (abs >= 10.0) return getNumberText(number, 1);
    else return getNumberText(number, 2);
  }

  /**
   * Return a double number with {@code nrOfDigits} nr of fraction digits.
   * @param number the number.
   * @return The number as a locale specific string.
   */
  public static String getNumberText(double number, int nrOfDigits)
  {
    synchronized (nFractionDigits)
    {
      // The digit count stays set in the shared format, so setting the bounds and formatting must
      // happen under one lock. Because both bounds are equal, the result always has exactly
      // nrOfDigits fraction digits.
      nFractionDigits.setMaximumFractionDigits(nrOfDigits);
      nFractionDigits.setMinimumFractionDigits(nrOfDigits);
      return nFractionDigits.format(number);
    }
  }

  /**
   * Return an integer number followed by the given unit, for
   * example "20 cycles".
   *
   * @param number The number, e.g. the number of cycles.
   * @param unit   The unit, e.g. "cycles".
   * @return The number and unit as a locale specific string, e.g. "20 cycles".
   */
  public static String getUnitText(long number, String unit)
  {
    // unit must not be null. An empty unit gives the bare number with no separator.
    if (unit.length() == 0) return getNumberText(number);
    else return getNumberText(number) + UNIT_SEP + unit;
  }

  /**
   * Return a double number followed by the given unit, for
   * example "20 cycles". The number is displayed with the
   * given number of fraction digits.
   *
   * @param number The number, e.g. the number of cycles.
   * @param fractionDigits The number of fraction digits.
   * @param unit   The unit, e.g. "cycles".
   * @return The number and unit as a locale specific string, e.g. "20 cycles".
   */
  public static String getUnitText(double number, int fractionDigits,
                                   String unit)
  {
    if (unit.length() == 0) return getNumberText(number, fractionDigits);
    else return getNumberText(number, fractionDigits) + UNIT_SEP + unit;
  }


  /**
   * Return the percentage including a % sign.
   * @param p The percentage value as a double between 0.0 and 1.0.
   *    A value of 0.5 returns 50%, etc.
   * @return The percentage value as a locale specific string, including a %
   * sign at the end. The final sign has a space before it.
   */
  public static String getPercentage(double p)
  {
    boolean isNegative = false;

    // The sign is removed before formatting and put back by the message pattern as a separate "- "
    // prefix, so the thresholds below act on the magnitude. After scaling, 0.05 gives "5.00", 0.5
    // gives "50.0" and 1.0 gives "100", each followed by UNIT_SEP and %. NaN is not below zero, so
    // it falls through to the integer branch.
    if (p < 0.0)
    {
      isNegative = true;
      p = 100.0 * -p;
    }
    else
    {
      p *= 100.0;
    }

    String pAsString;

    if (p < 10.0)
    {
      synchronized (twoFractionDigits)
      {
        pAsString = twoFractionDigits.format(p);
      }
    }
    else if (p < 100.0)
    {
      synchronized (oneFractionDigit)
      {
        pAsString = oneFractionDigit.format(p);
      }
    }
    else
    {
      synchronized (integerFormat)
      {
        pAsString = integerFormat.format(p);
      }
    }
    if(isNegative)
    {
      return I18n._s("- {0}{1}%", pAsString, UNIT_SEP);
    }
    return I18n._s("{0}{1}%", pAsString, UNIT_SEP);
  }

  /**
   * Return the percentage including a % sign.
   * @param p The percentage value as a double between 0.0 and 1.0.
   *    A value of 0.5 returns 50%, etc.
   * @return The percentage value as a locale specific string, including a %
   * sign at the end. The final sign has a space before it.
   */
  public static String getPercentage(double p, int nrOfDigits)
  {
    boolean isNegative = false;

    // The sign is handled as in getPercentage(double), but the number of fraction digits is fixed
    // by nrOfDigits instead of being chosen by magnitude.
    if (p < 0.0)
    {
      isNegative = true;
      p = 100.0 * -p;
    }
    else
    {
      p *= 100.0;
    }
    final String pAsString = getNumberText(p, nrOfDigits);
    if(isNegative)
    {
      return I18n._s("- {0}{1}%", pAsString, UNIT_SEP);
    }
    return I18n._s("{0}{1}%", pAsString, UNIT_SEP);
  }

  /**
   * This lock guards the date formatters, lastTimeZone, millisFormat and fieldSeconds.
   */
  private static Object timeZoneLock = new Object();
  private static TimeZone lastTimeZone = null;

  /**
   * The caller must hold timeZoneLock. The formatters are shared and keep their zone between
   * calls, so the zone is re-applied only when a different TimeZone object arrives. The comparison
   * is by object identity, not by zone ID.
   */
  private static void updateTimeZone(TimeZone tz)
  {
    if (tz != lastTimeZone)
    {
      timeStampFormat.setTimeZone(tz);
      timeStampTime.setTimeZone(tz);
      timeStampTimeNoSeconds.setTimeZone(tz);
      timeStampDate.setTimeZone(tz);
      longFormat.setTimeZone(tz);
      lastTimeZone = tz;
    }
  }

  /**
   * Return the time stamp including date and time according to locale and time
   * zone settings. The date is short. The time is short.
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including date and
   * short time.
   */
  public static String getTimeStamp(long ts, TimeZone tz)
  {
    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      return (timeStampFormat.format(new Date(ts)));
    }
  }

  /**
   * Returns a short timestamp (date + time with seconds)
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including date and
   * medium time.
   */
  public static String getTimeStampSeconds(long ts, TimeZone tz)
  {
    StringBuilder result = new StringBuilder();
    Date date = new Date(ts);

    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      // Date and time are formatted under one lock, so both parts use the same zone.
      result.append(timeStampDate.format(date));
      result.append(" ");
      result.append(timeStampTime.format(date));
    }
    return result.toString();
  }

  /**
   * Return the time stamp's time without the date,
   * according to locale and time
   * zone settings. The time is medium and includes
   * seconds (but not milliseconds).
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including medium time.
   */
  public static String getTimeStampTime(long ts, TimeZone tz)
  {
    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      return (timeStampTime.format(new Date(ts)));
    }
  }

  /**
   * Return the time stamp's time without the date,
   * according to locale and time
   * zone settings. The time is short and does not include
   * the seconds (or milliseconds).
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including short time.
   */
  public static String getTimeStampTimeNoSeconds(long ts, TimeZone tz)
  {
    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      return(timeStampTimeNoSeconds.format(new Date(ts)));
    }
  }

  /**
   * Return the time stamp's date without time,
   * according to locale and time
   * zone settings. The date is short.
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including short date.
   */
  public static String getTimeStampDate(long ts, TimeZone tz)
  {
    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      return (timeStampDate.format(new Date(ts)));
    }
  }

  /**
   * Return the time stamp's date and time without time zone name,
   * according to locale and time
   * zone settings. The date is short.
   * The time is medium and includes milliseconds!
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including a medium time.
   */
  public static String getTimeStampDetailed(long ts, TimeZone tz)
  {
    // This takes timeZoneLock twice, once for each part.
    return getTimeStampDate(ts, tz) +" "+ getTimeStampTimeDetailed(ts, tz);
  }

  /**
   * Return the time stamp including date and time according to locale and time
   * zone settings. The date is long. The time is long and
   * includes the time zone name.
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including date and
   * long time.
   */
  public static String getTimeStampLong(long ts, TimeZone tz)
  {
    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      return (longFormat.format(new Date(ts)));
    }
  }

  /**
   * Return the time stamp's time without the date,
   * according to locale and time
   * zone settings. The time is medium. It includes  seconds followed by
   * milliseconds.
   *
   * @param ts The time stamp.
   * @param tz The time zone to use.
   * @return The time stamp as a locale specific string including a detailed medium time.
   */
  public static String getTimeStampTimeDetailed(long ts, TimeZone tz)
  {
    StringBuffer result = new StringBuffer();

    synchronized (timeZoneLock)
    {
      updateTimeZone(tz);
      // DateFormat fills fieldSeconds while it appends to result. Only the StringBuffer overload
      // reports field positions, which is why a StringBuffer is used here.
      timeStampTime.format(new Date(ts), result, fieldSeconds);
      // The seconds FieldPosition marks where the seconds digits end in the formatted time. The
      // ".SSS" millis go right after them and before any AM/PM marker, so "10:15:30 PM" becomes
      // "10:15:30.123 PM". millisFormat and fieldSeconds are shared, so this must stay inside the
      // lock.
      result.insert(fieldSeconds.getEndIndex(), millisFormat.format(ts));
    }

    return result.toString();
  }

  /**
   * Convert tha duration given in milliseconds into a string.
   * Duration is truncated to milliseconds precision.
   *
   * @param durationMs Duration in milliseconds.
   * @return The converted duration as a locale specific string.
   */
  public static String getMillisDurationTextHMS(long durationMs)
  {
    // The duration formatters take nanoseconds, as getNanosDurationText shows, so milliseconds are
    // scaled by 10^6. Inputs above about 9.2e12 ms, roughly 106 days, overflow the long.
    return hhmmss.getDurationAsString(durationMs*1000*1000);
  }

  /**
   * Convert tha duration given in seconds into a string.
   *
   * Returns the duration as two units, e.g. as {@code "1min 20s"} or
   * {@code "3h 14min"}.
   *
   * @param durationInSeconds Duration in seconds.
   * @return The converted duration as a locale specific string.
   */
  public static String getSecondsDurationAsTwoUnits(long durationInSeconds)
  {
    // The parts are truncated, not rounded. 4000 s gives 66 min, which is 1 h and 6 min. 200000 s
    // gives 3333 min, which is 55 h, which is 2 d and 7 h.
    if (durationInSeconds < 3600)
    {
      // 1min 20s
      long minutes = durationInSeconds / 60;
      long seconds = durationInSeconds - minutes * 60;
      return I18n.formatText(DurationFormatter.mPattern, "", minutes,
         seconds);
    }
    long durationMinutes = durationInSeconds / 60;
    if (durationMinutes < 24*60)
    {
      // 3h 14min
      long hours = durationMinutes / 60;
      long minutes = durationMinutes - hours * 60;
      return I18n.formatText(DurationFormatter.hPattern, "", hours,
          minutes);
    }
    long durationHours = durationMinutes / 60;
    // typically 6d 20h
    long days = durationHours / 24;
    long hours = durationHours - days * 24;
    return I18n.formatText(DurationFormatter.dPattern, "", days,
        hours);
  }

  /**
   * Convert tha duration given in seconds into a string split into
   * two parts.
   *
   * Returns the duration as a String array with two elements, e.g. as
   * {@code ["1min", "20s"]} or
   * {@code ["3h", "14min"]}.
   *
   * @param durationInSeconds Duration in seconds.
   * @return The converted duration as a locale specific string.
   */
  public static String[] getSecondsDurationAsTwoSplitUnits(
      long durationInSeconds, long base)
  {
    // The branch is chosen from base, not from the duration, so values formatted with one base
    // share units. With base 7200, a duration of 90 s gives "0 h" and "1 min". The parts are plain
    // long concatenations and are not locale formatted.
    if (base < 3600)
    {
      // 1min 20s
      long minutes = durationInSeconds / 60;
      long seconds = durationInSeconds - minutes * 60;
      return new String[] {
          minutes + UNIT_SEP_THIN + DurationFormatter.mUnit,
          seconds + UNIT_SEP_THIN + DurationFormatter.sUnit
      };
    }
    long durationMinutes = durationInSeconds / 60;
    if (base < 86400)
    {
      // 3h 14min
      long hours = durationMinutes / 60;
      long minutes = durationMinutes - hours * 60;
      return new String[] {
          hours + UNIT_SEP_THIN + DurationFormatter.hUnit,
          minutes + UNIT_SEP_THIN + DurationFormatter.mUnit
      };
    }
    long durationHours = durationMinutes / 60;
    // typically 6d 20h
    long days = durationHours / 24;
    long hours = durationHours - days * 24;
    return new String[] {
      days + UNIT_SEP_THIN + DurationFormatter.dUnit,
      hours + UNIT_SEP_THIN + DurationFormatter.hUnit
    };
  }

  /**
   * Convert tha duration given in milliseconds into a string.
   *
   * Returns the duration as one unit. The fraction is done accoring to
   * the duration.
   *
   * @param durationMs Duration in milliseconds.
   * @return The converted duration as a locale specific string.
   */
  public static String getMillisDurationText(long durationMs)
  {
    // This uses the same ms-to-ns scaling and the same overflow range as getMillisDurationTextHMS.
    return adaptive.getDurationAsString(durationMs*1000*1000);
  }

  /**
   * Convert tha duration given in microseconds into a string.
   * Duration is truncated to microseconds precision.
   *
   * Returns the duration as one unit. The fraction is done accoring to
   * the duration.
   *
   * @param durationMicros Duration in microseconds.
   * @return The converted duration as a locale specific string.
   */
  public static String getMicrosDurationText(long durationMicros)
  {
    // Microseconds are scaled to nanoseconds for the formatter.
    return adaptive.getDurationAsString(durationMicros*1000);
  }

  /**
   * Convert tha duration given in microseconds into a string.
   * Duration is truncated to microseconds precision.
   *
   * Returns the duration as parts of up two units. The fraction is shown with
   * microsecond precision
   *
   * @param durationMicros Duration in microseconds.
   * @return The converted duration as a locale specific string.
   */
  public static String getMicrosDurationTextFull(long durationMicros)
  {
    return microsFull.getDurationAsString(durationMicros*1000);
  }

  /**
   * Convert tha duration given in microseconds into a string.
   * Duration is in microseconds precision.
   * The duration output is done for the given base unit.
   *
   * Returns the duration as parts of up two units. The fraction is shown for
   * given base unit
   *
   * @param durationMicros Duration in microseconds.
   * @param base values below this will also use this unit to display fractions
   * @return The converted duration as a locale specific string.
   */
  public static String getMicrosDurationText(long durationMicros, long base)
  {
    // The duration and the base are both scaled to nanoseconds so that they stay comparable.
    return adaptive.getDurationAsString(durationMicros*1000, base*1000);
  }

  /**
   * Convert tha duration given in nanoseconds into a string.
   * Duration is in nanoseconds precision.
   * The duration output is done for the given base unit.
   *
   * Returns the duration as parts of up two units. The fraction is shown for
   * given base unit
   *
   * @param durationNanos Duration in nanoseconds.
   * @return The converted duration as a locale specific string.
   */
  public static String getNanosDurationText(long durationNanos)
  {
    // The value serves as its own base, as in getNrOfBytesText(long).
    return adaptive.getDurationAsString(durationNanos, durationNanos);
  }

  /**
   * For testing purposes.
   * @param args The command line arguments.
   */
  public static void main(String[] args)
  {
    Date date = new Date();
    long ts = date.getTime();
    TimeZone tz = TimeZone.getDefault();

    // initFormatters swaps the formatters for the whole JVM, not just for this method.
    initFormatters(Locale.GERMAN);
    System.out.println("Time stamp formats (german locale):");
    System.out.println("===================================");

    System.out.println("\njust time:");
    System.out.println("  getTimeStampTimeNoSeconds (short, no seconds):     "
        + getTimeStampTimeNoSeconds(ts, tz));
    System.out.println("  getTimeStampTime (normal):                         "
        + getTimeStampTime(ts, tz));
    System.out.println("  getTimeStampTimeDetailed (including millis):       "
        + getTimeStampTimeDetailed(ts, tz));

    System.out.println("\njust date:");
    System.out.println("  getTimeStampDate (short date):                     "
        + getTimeStampDate(ts, tz));

    System.out.println("\nfull time stamp:");
    System.out.println("  getTimeStamp (short date, short time):             "
        + getTimeStamp(ts, tz));
    System.out.println("  getTimeStampSeconds (short date, normal time):     "
        + getTimeStampSeconds(ts, tz));
    System.out.println("  getTimeStampDetailed (normal date, detailed time): "
        + getTimeStampDetailed(ts, tz));
    System.out.println("  getTimeStampLong (long date and time):             "
        + getTimeStampLong(ts, tz));

    initFormatters(Locale.US);
    System.out.println("\nTime stamp formats (US locale):");
    System.out.println("===================================");

    System.out.println("\njust time:");
    System.out.println("  getTimeStampTimeNoSeconds (short, no seconds):     "
        + getTimeStampTimeNoSeconds(ts, tz));
    System.out.println("  getTimeStampTime (normal):                         "
        + getTimeStampTime(ts, tz));
    System.out.println("  getTimeStampTimeDetailed (including millis):       "
        + getTimeStampTimeDetailed(ts, tz));

    System.out.println("\njust date:");
    System.out.println("  getTimeStampDate (short date):                     "
        + getTimeStampDate(ts, tz));

    System.out.println("\nfull time stamp:");
    System.out.println("  getTimeStamp (short date, short time):             "
        + getTimeStamp(ts, tz));
    System.out.println("  getTimeStampSeconds (short date, normal time):     "
        + getTimeStampSeconds(ts, tz));
    System.out.println("  getTimeStampDetailed (normal date, detailed time): "
        + getTimeStampDetailed(ts, tz));
    System.out.println("  getTimeStampLong (long date and time):             "
        + getTimeStampLong(ts, tz));
  }
}
