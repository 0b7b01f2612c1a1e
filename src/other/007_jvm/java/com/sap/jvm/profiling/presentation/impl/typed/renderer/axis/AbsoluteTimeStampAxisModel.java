/*
 * Axis model for absolute wall-clock time. Tick values are microseconds relative to an origin
 * timestamp given in milliseconds. Each label adds the tick back onto the origin and formats it
 * with a level of detail chosen by tick size. The raster origin is moved to local midnight of the
 * origin's day, so ticks line up with calendar boundaries.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.i18n.DataFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AbsoluteTimeStampAxisModel extends AbstractAxisModel {
  
  private static final long MICRO = 1L;
  private static final long MILLI = 1000L * MICRO;
  private static final long SECOND = 1000L * MILLI;
  private static final long MINUTE = 60L * SECOND;
  private static final long HOUR = 60L * MINUTE;
  private static final long DAY = 24L * HOUR;

  /** in milliseconds */
  private long originTimeStamp;
  
  /** in microseconds; start of the origin's day 
   * relative to originTimeStamp */
  private long rasterOrigin;
  
  public AbsoluteTimeStampAxisModel(Locale locale, long originTimeStamp) {
    super(locale);
    this.originTimeStamp = originTimeStamp;
    
    // The calendar uses the default time zone and locale, so the midnight computed here is local
    // midnight.
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeInMillis(originTimeStamp);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE,      0);
    calendar.set(Calendar.SECOND,      0);
    calendar.set(Calendar.MILLISECOND, 0);
    
    final long originOffset = originTimeStamp - calendar.getTimeInMillis(); 
    // The offset is converted from milliseconds to microseconds and negated. An origin at
    // 10:30:00.000 gives an offset of 37,800,000 ms and a raster origin of -37,800,000,000 µs.
    rasterOrigin = - originOffset * 1000L;
  }
  
  @Override
  protected long[] getPossibleTickSizes() {
    return new long[] {
      MICRO,           MICRO*2,            MICRO*5,
      MICRO*10,        MICRO*20,           MICRO*25,
      MICRO*50,        MICRO*100,          MICRO*200,
      MICRO*250,       MICRO*500,          MILLI,
      MILLI*2,         MILLI*5,            MILLI*10,
      MILLI*20,        MILLI*25,           MILLI*50,
      MILLI*100,       MILLI*200,          MILLI*250,
      MILLI*500,       SECOND,             SECOND*2,
      SECOND*5,        SECOND*10,          SECOND*15,
      SECOND*20,       SECOND*30,          MINUTE,
      MINUTE*2,        MINUTE*5,           MINUTE*10,
      MINUTE*15,       MINUTE*20,          MINUTE*30,
      HOUR,            HOUR*2,             HOUR*6,
      HOUR*12,         DAY,                DAY*2,
      DAY*5,           DAY*10,             DAY*20,
      DAY*25,          DAY*50,             DAY*100,
      DAY*200,         DAY*500,            DAY*1000,
      DAY*2000,        DAY*5000,           DAY*10000,
      DAY*20000,       DAY*50000,          DAY*100000,
      DAY*200000,      DAY*500000,         DAY*100000
    };
  }
  
  private String getTickLabel(long timeStamp, long tickSize) {
    // Coarser ticks need less detail. Ticks of a day or more show only the date, hour ticks the
    // full timestamp, minute ticks the time without seconds, second ticks the time with seconds,
    // and smaller ticks the detailed time.
    if (tickSize >= DAY) {
      return DataFormatter.getTimeStampDate(timeStamp);
    }
    if (tickSize >= HOUR) {
      return DataFormatter.getTimeStamp(timeStamp);
    }
    if (tickSize >= MINUTE) {
      return DataFormatter.getTimeStampTimeNoSeconds(timeStamp);
    }
    if (tickSize >= SECOND) {
      return DataFormatter.getTimeStampTime(timeStamp);
    }
    return DataFormatter.getTimeStampTimeDetailed(timeStamp);
  }
  
  @Override
  public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
    return 5;
  }

  @Override
  public String getTickLabel(long tickValue, long tickSize, long min, long max) {
    // Integer division drops the sub-millisecond part of the tick before it is added to the
    // origin.
    final long timeStamp = originTimeStamp + tickValue / 1000L;    
    return getTickLabel(timeStamp, tickSize);
  }

  @Override
  public double getRasterOrigin() {
    return rasterOrigin;
  }
}
