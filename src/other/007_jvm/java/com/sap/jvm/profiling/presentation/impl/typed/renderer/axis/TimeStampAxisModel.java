/*
 * Labels a time axis whose values are microseconds as hours:minutes:seconds text. The tick size
 * picks the coarsest scale it reaches (hour, minute, second, millisecond or microsecond). The
 * value is then divided down to that scale and split into fields by a chain of remainders, and
 * finer scales append milliseconds and then microseconds after dots. Negative values are labelled
 * by recursion on their magnitude, and minor ticks are fixed at five per major tick.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import java.text.NumberFormat;
import java.util.Locale;

public class TimeStampAxisModel extends AbstractAxisModel {
  private static final long MICRO = 1;
  private static final long MILLI = 1 * 1000l;
  private static final long SECOND = MILLI * 1000l;
  private static final long MINUTE = SECOND * 60l;
  private static final long HOUR = MINUTE * 60l;
  
  public TimeStampAxisModel(Locale locale) {
    super(locale);
  }
  
  @Override
  protected long[] getPossibleTickSizes() {
    // Candidate tick sizes in microseconds. Each unit has its own round steps, such as 25 and 250
    // below a second and 20 and 30 for seconds and minutes, so ticks land on clock-friendly
    // values.
    return new long[] {
      MICRO, 2 * MICRO, 5 * MICRO, 
      10 * MICRO, 20 * MICRO, 25 * MICRO, 50 * MICRO, 
      100 * MICRO, 200 * MICRO, 250 * MICRO, 500 * MICRO, 

      MILLI, 2 * MILLI, 5 * MILLI, 
      10 * MILLI, 20 * MILLI, 25 * MILLI, 50 * MILLI, 
      100 * MILLI, 200 * MILLI, 250 * MILLI, 500 * MILLI, 

      SECOND, 2 * SECOND, 5 * SECOND, 
      10 * SECOND, 20 * SECOND, 30 * SECOND,

      MINUTE, 2 * MINUTE, 5 * MINUTE,
      10 * MINUTE, 20 * MINUTE, 30 * MINUTE,

      HOUR, 2 * HOUR, 5 * HOUR, 
      10 * HOUR, 20 * HOUR, 50 * HOUR,
      
      100 * HOUR, 200 * HOUR, 500 * HOUR, 
      1000 * HOUR, 2000 * HOUR, 5000 * HOUR,
      
      10000 * HOUR, 20000 * HOUR, 50000 * HOUR, 
      100000 * HOUR, 200000 * HOUR, 500000 * HOUR,
      
      100000 * HOUR,
    };
  }
  
  /**
   * Returns the largest unit not exceeding the tick size. For example, a 250 ms tick (250000)
   * yields MILLI, so labels carry milliseconds but no microseconds.
   */
  private long getScaleForTickSize(long tickSize) {
    if(tickSize >= HOUR) {
      return HOUR;
    } else if(tickSize >= MINUTE) {
      return MINUTE;
    } else if(tickSize >= SECOND) {
      return SECOND;
    } else if(tickSize >= MILLI) { // aka ticksize is at least a millisecond
      return MILLI;
    }

    return 1;
  }
  
  /**
   * Splits the scaled value with successive modulo and division, leaving the hours field
   * unbounded. At SECOND scale, 3723 gives 3 seconds and 62 minutes, which reduce to 2 minutes and
   * 1 hour, so the label is 1:02:03.
   */
  private String withSuffix(long scaledValue, long scale) {
    if (scale == HOUR) {
      return getHHMMSS(scaledValue, 0, 0);
    } else if (scale == MINUTE) {
      long mm = scaledValue % 60;
      scaledValue /= 60;
      long hh = scaledValue;
      return getHHMMSS(hh, mm, 0);
    } else if(scale == SECOND){
      long ss = scaledValue % 60;
      scaledValue /= 60; // scaledValue now in minutes
      long minutes = scaledValue % 60;

      scaledValue /= 60; // scaledValue now in hours
      long hours = scaledValue;
      
      return getHHMMSS(hours, minutes, ss);
    } else if (scale == MILLI) {
      long mmm = scaledValue % 1000;
      scaledValue /= 1000; // scaledValue now in seconds
      
      long ss = scaledValue % 60;
      scaledValue /= 60; // scaledValue now in minutes
      
      long minutes = scaledValue % 60;
      scaledValue /= 60; // scaledValue now in hours;
      
      long hours = scaledValue; 
      
      return getHHMMSSmmm(hours, minutes, ss, mmm);      
    } else {
      // At microsecond scale, 1234567 becomes 567 µs, 234 ms and 1 s, giving 0:00:01.234.567.
      long uuu = scaledValue % 1000;
      scaledValue /= 1000; // scaledValue now in millis
      long mmm = scaledValue % 1000;
      scaledValue /= 1000; // scaledValue now in seconds

      long ss = scaledValue % 60;
      scaledValue /= 60; // scaledValue now in minutes

      long minutes = scaledValue % 60;
      scaledValue /= 60; // scaledValue now in hours;

      long hours = scaledValue;

      return getHHMMSSmmmuuu(hours, minutes, ss, mmm, uuu);
    }
  }
  
  private String getHHMMSS(long hh, long mm, long ss) {
    StringBuilder result = new StringBuilder();
    
    // Hours use the plain locale format, while minutes and seconds are padded to exactly two
    // digits.
    NumberFormat format = NumberFormat.getInstance(getNumberLocale());
    result.append(format.format(hh));

    format.setMinimumIntegerDigits(2);
    format.setMaximumIntegerDigits(2);
    
    result.append(':');
    result.append(format.format(mm));
    result.append(':');
    result.append(format.format(ss));
    
    return result.toString();
  }

  private String getHHMMSSmmm(long hh, long mm, long ss, long mmm) {    
    NumberFormat format = NumberFormat.getInstance(getNumberLocale());
    // Exactly three digits keep the sub-second field aligned, so 5 ms prints as 005.
    format.setMinimumIntegerDigits(3);
    format.setMaximumIntegerDigits(3);
    
    String result = getHHMMSS(hh, mm, ss) + "." + format.format(mmm);
    
    return result;
  }

  private String getHHMMSSmmmuuu(long hh, long mm, long ss, long mmm, long uuu) {
    NumberFormat format = NumberFormat.getInstance(getNumberLocale());

    format.setMinimumIntegerDigits(3);
    format.setMaximumIntegerDigits(3);

    String result = getHHMMSSmmm(hh, mm, ss, mmm) + "." + format.format(uuu);

    return result;
  }
  
  @Override
  public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
    // fixed sizes for time stamps
    return 5;
  }
  
  @Override
  public String getTickLabel(long tickValue, long tickSize, long min, long max) {
    if (tickValue < 0) {
      // Clamping to -Long.MAX_VALUE before negating prevents overflow for Long.MIN_VALUE, whose
      // negation would stay negative and recurse without end.
      return "-" + getTickLabel(-Math.max(tickValue, -9223372036854775807l), tickSize, min, max);
    }
    
    long scale = getScaleForTickSize(tickSize);
    
    // Integer division drops anything below the chosen scale, so a value between ticks is
    // truncated, not rounded.
    long scaledValue = tickValue / scale;
    
    return withSuffix(scaledValue, scale);
  }
}
