/*
 * Axis model for durations measured in nanoseconds. Major tick sizes come from a fixed ascending
 * table running from 1 ns to 500 days. Each label is the tick value divided by the largest time
 * unit not above the tick size, followed by that unit's localized suffix. Every major tick gets
 * five minor ticks.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.I18n;

import java.text.NumberFormat;
import java.util.Locale;

public class DurationAxisModel extends AbstractAxisModel {
  
  private static final long NANO = 1L;
  private static final long MICRO = 1000L * NANO;
  private static final long MILLI = 1000L * MICRO;
  private static final long SECOND = 1000L * MILLI;
  private static final long MINUTE = 60L * SECOND;
  private static final long HOUR = 60L * MINUTE;
  private static final long DAY = 24L * HOUR;
  
  
  public DurationAxisModel(Locale locale) {
    super(locale);
  }
  
  @Override
  protected long[] getPossibleTickSizes() {
    return new long[] {
      NANO,            NANO*2,             NANO*5,
      NANO*10,         NANO*20,            NANO*25,
      NANO*50,         NANO*100,           NANO*200,
      NANO*250,        NANO*500,           MICRO,
      MICRO*2,         MICRO*5,            MICRO*10,
      MICRO*20,        MICRO*25,           MICRO*50,
      MICRO*100,       MICRO*200,          MICRO*250,
      MICRO*500,       MILLI,              MILLI*2,
      MILLI*5,         MILLI*10,           MILLI*20,
      MILLI*25,        MILLI*50,           MILLI*100,
      MILLI*200,       MILLI*250,          MILLI*500,
      SECOND,          SECOND*2,           SECOND*5,
      SECOND*10,       SECOND*20,          SECOND*30,
      MINUTE,          MINUTE*2,           MINUTE*5,
      MINUTE*10,       MINUTE*20,          MINUTE*30,
      HOUR,            HOUR*2,             HOUR*5,
      HOUR*10,         DAY,                DAY*2,
      DAY*10,          DAY*20,             DAY*50,
      DAY*100,         DAY*200,            DAY*500
    };
  }
  
  private long getScaleForTickSize(long tickSize) {
    // Checks run from the largest unit down, so the first unit not exceeding the tick size wins; a
    // 90-second tick is labelled in minutes.
    if (tickSize >= DAY) {
      return DAY;
    }
    if (tickSize >= HOUR) {
      return HOUR;
    }
    if (tickSize >= MINUTE) {
      return MINUTE;
    }
    if (tickSize >= SECOND) {
      return SECOND;
    }
    if (tickSize >= MILLI) {
      return MILLI;
    }
    if (tickSize >= MICRO) {
      return MICRO;
    }
    // below one microsecond
    return NANO;
  }

  private String withSuffix(long value, long base) {
    String suffix;
    // Base is matched with == against the constants, which works because getScaleForTickSize
    // returns only these exact values.
    if (base == DAY) {
        suffix = I18n.__("Unit|days", "d"); 
    } 
    else if (base == HOUR) {
      suffix = I18n.__("Unit|hours", "h");
    }
    else if (base == MINUTE) {
      suffix = I18n.__("Unit|minutes", "m");
    }
    else if (base == SECOND) {
      suffix = I18n.__("Unit|seconds", "s");
    }
    else if (base == MILLI) {
      suffix = I18n.__("Unit|milliseconds", "ms");
    }
    else if (base == MICRO) {
      suffix = I18n.__("Unit|microseconds", "\u00B5s");
    }
    else { 
      assert(base == NANO);
      suffix = I18n.__("Unit|nanoseconds", "ns");
    }
    // A new NumberFormat is built for each label from the axis locale.
    return NumberFormat.getInstance(getNumberLocale()).format(value) + " " + suffix;
  }
  
  @Override
  public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
    return 5; 
  }

  @Override
  public String getTickLabel(long tickValue, long tickSize, long min, long max) {
    long base = getScaleForTickSize(tickSize);
    // Integer division drops fractions. With a 250 ms tick, 750,000,000 ns becomes 750 ms, and on
    // a 1 ms tick 1,999,999 ns becomes 1 ms.
    long value = tickValue / base;
    return withSuffix(value, base);
  }
}
