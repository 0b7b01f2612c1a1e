/*
 * Collects shared graph helpers. Caption providers turn axis values into text through
 * DataFormatter. Raster adapters round a computed grid step up to a readable step. Presentation
 * adapters reduce the values that fall on one pixel to the points that are drawn. Tooltip
 * providers format hovered and selected values. The timestamp raster adapters delegate their step
 * size to RASTER_MILLIS_DURATION and their origin to RASTER_X_TIMESTAMP. That origin is computed
 * with one calendar held by RASTER_X_TIMESTAMP, so every origin call from any of these adapters
 * mutates that same object.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphPresentationAdapter;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.geometry.Value2DExtended;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Graph specific utility methods and commonly used objects. 
 */
public class GraphTools {
  /**
   * Millisecond lengths that decide how precise a timestamp caption is, chosen by the grid step.
   */
  private static final long SEC_IN_MS = 1000L;
  private static final long MIN_IN_MS = SEC_IN_MS*60L;
  private static final long HOUR_IN_MS = MIN_IN_MS*60L;
  private static final long DAY_IN_MS = HOUR_IN_MS*24L;

  /**
   * Shows a short byte representation like: 12KB or 17MB or 10GB...
   */
  public final static LineGraphAxisCaptionProvider AXIS_CAPTION_NR_OF_BYTES = new AxisCaptionProviderBase() {
    @Override
    public String provideScaleUnitCaption( final double value, final double scale_step, final double min, final double max ) {
      // The cast drops any fraction before formatting, so 1536.9 is formatted as 1536 bytes.
      return DataFormatter.getNrOfBytesText( (long)value );
    }
  };
  
  /**
   * Builds a caption provider whose detail follows the grid step. A step of a day or more shows
   * the date, an hour or more a full timestamp, a minute or more the time without seconds, and a
   * second or more the time. Anything finer gets the detailed time. For example, a step of 120000
   * ms (two minutes) gives the time without seconds. The zone is captured for every caption the
   * provider makes.
   */
  public static AxisCaptionProviderBase getTimeStampAxisCaptionProvider( final TimeZone tz ){
    return new AxisCaptionProviderBase() {
      @Override
      public String provideScaleUnitCaption( final double value, final double scale_step, final double min, final double max ) {
        // The axis value is handed to the timestamp formatters as milliseconds, truncated to a
        // long.
        final long ts = (long)value;
        if ( scale_step >= DAY_IN_MS ) {
          return DataFormatter.getTimeStampDate( ts, tz );  
        } else if ( scale_step >= HOUR_IN_MS ) {
          return DataFormatter.getTimeStamp( ts, tz );  
        } else if ( scale_step >= MIN_IN_MS ) {
          return DataFormatter.getTimeStampTimeNoSeconds( ts, tz );  
        } else if ( scale_step >= SEC_IN_MS ) {
          return DataFormatter.getTimeStampTime( ts, tz );  
        }
        // Steps under one second, including zero or negative steps, fall through to the most
        // detailed form.
        return DataFormatter.getTimeStampTimeDetailed( ts, tz );  
      }
    };
  }  
  
  /**
   * Shows a milli seconds duration text: 1d 23h 01m  16s or 210ms 
   */
  public final static LineGraphAxisCaptionProvider AXIS_CAPTION_MILLIS_DURATION = new AxisCaptionProviderBase() {
    @Override
    public String provideScaleUnitCaption( final double value, final double scale_step, final double min, final double max ) {
      // Below a one-second step the value is shown as microseconds. The value is truncated to
      // whole milliseconds before the multiplication, so 210.7 becomes 210 and then 210000 micros.
      if ( scale_step < 1000.0 ) {
        return DataFormatter.getMicrosDurationText( (long)value * 1000L );
      }
      return DataFormatter.getMillisDurationTextHMS( (long)value );       
    }
  };
  
  /**
   * Shows a simple percentage representation: 0 %, 25 %... 
   */
  public final static LineGraphAxisCaptionProvider AXIS_CAPTION_PERCENTAGE = new AxisCaptionProviderBase() {
    @Override
    public String provideScaleUnitCaption( final double value, final double scale_step, final double min, final double max ) {
      // The cast truncates toward zero, so 99.9 is shown as "99 %".
      return (int)value + " %";
    }
  };

  /**
   * Returns the first value from 1, 2, 5, 10, 20, 50, 100, 200, 512 times a power of 1024 that is
   * strictly greater than the calculated step. The series is tried at factor 1, then 1024, then
   * 1048576 and so on. For example, 700 passes every entry at factor 1 (512 < 700) and returns
   * 1024. An exact 5 returns 10, because the comparison is strict.
   */
  public final static RasterCalculationAdapter RASTER_Y_NR_OF_BYTES = new RasterCalculationAdapter() {
    private long[] steps = new long[]{1,2,5,10,20,50,100,200,512};
    @Override
    public double adaptRasterSize( final double calculatedValue, final double min, final double max ) {
      long factor = 1;
      while ( true ) {
        for ( int i = 0; i < steps.length; i++ ) {
          final long raster = steps[ i ] * factor;
          if ( calculatedValue < raster ) {
            return raster;
          }
        }
          
        factor *= 1024;
      }
    }
  };
  
  /**
   * Rounds a duration step in a unit where MICRO is 1000, MILLI 1e6 and SEC 1e9. The unit tier is
   * picked by magnitude, the step is divided by it, and the first row entry at or above the scaled
   * value is returned, multiplied back by the unit.
   */
  public final static RasterCalculationAdapter RASTER_DURATION = new RasterCalculationAdapter() {
    private static final double MICRO = 1000.0;
    private static final double MILLI = MICRO * 1000.0;
    private static final double SEC = MILLI * 1000.0;
    private static final double MIN = SEC * 60.0;
    private static final double HOUR = MIN * 60.0;
    private static final double DAY = HOUR * 24.0;
    // The decimal row is used for sub-second tiers and days, the minute/second row for seconds and
    // minutes, and the hour row for hours.
    private final double[] decimal_row = new double[]{1,2,5,10,20,25,50};
    private final double[] min_sec_row = new double[]{1,2,5,10,20,15,30,60};
    private final double[] hour_row = new double[]{1,2,3,6,12,24};
    @Override
    public double adaptRasterSize( final double calculatedValue, final double min, final double max ) {
      // Steps below 1 are lifted to 1, so the result is never smaller than 1.
      double raster = calculatedValue < 1.0 ? 1.0 : calculatedValue;
      double[] row = null;
      double FACTOR = 1;
      if ( raster >= DAY ) {
        row = decimal_row;
        FACTOR = DAY;
      } else if ( raster >= HOUR ) {
        row = hour_row;
        FACTOR = HOUR;
      } else if ( raster >= MIN ) {
        row = min_sec_row;
        FACTOR = MIN;
      } else if ( raster >= SEC ) {
        row = min_sec_row;
        FACTOR = SEC;
      } else if ( raster >= MILLI ) {
        row = decimal_row;
        FACTOR = MILLI;
      } else if ( raster >= MICRO ) {
        row = decimal_row;
        FACTOR = MICRO;
      } else {
        row = decimal_row;
      }
      
      // Scales the step into the chosen unit. In the else branch the unit stays 1.
      raster /= FACTOR;
      // A decimal row can cover larger values only by powers of ten. For example, 730 units: no
      // tier matches, the factor is 1, the value goes 730 → 73 → 7.3 with the factor going to 100,
      // the first entry at or above 7.3 is 10, and the result is 1000.
      if ( row == decimal_row ) {
        // for every decimal row check if next factor will be needed...
        while ( raster > decimal_row[ decimal_row.length - 1 ] ) {
          raster /= 10.0;
          FACTOR *= 10;
        }
      }
      
      // After tier selection the scaled value never exceeds the row's last entry: under 24 for
      // hours, under 60 for minutes and seconds, at most 50 for decimal rows. So a finite input
      // always returns here.
      for ( int i = 0; i < row.length; i++ ) {
        if ( row[ i ] >= raster ) {
          return row[ i ] * FACTOR;
        }
      }
      // Reached only when no entry compares at or above the value, as with a NaN input. The
      // unrounded step is then returned.
      assert false;
      return calculatedValue;  
    }
  };

  /**
   * Same rounding as RASTER_DURATION, but the base unit is milliseconds (SEC is 1000) and
   * everything under a second uses the decimal row with factor 1. For example, 90000 ms is at
   * least MIN, so it scales to 1.5 on the minute row, the first entry at or above 1.5 is 2, and
   * the result is 120000 ms (two minutes).
   */
  public final static RasterCalculationAdapter RASTER_MILLIS_DURATION = new RasterCalculationAdapter( true ) {
    private static final double SEC = 1000.0;
    private static final double MIN = SEC * 60.0;
    private static final double HOUR = MIN * 60.0;
    private static final double DAY = HOUR * 24.0;
    private final double[] decimal_row = new double[]{1,2,5,10,20,25,50};
    private final double[] min_sec_row = new double[]{1,2,5,10,20,15,30,60};
    private final double[] hour_row = new double[]{1,2,3,6,12,24};
    @Override
    public double adaptRasterSize( final double calculatedValue, final double min, final double max ) {
      double raster = calculatedValue < 1.0 ? 1.0 : calculatedValue;
      double[] row = null;
      double FACTOR = 1;
      if ( raster >= DAY ) {
        row = decimal_row;
        FACTOR = DAY;
      } else if ( raster >= HOUR ) {
        row = hour_row;
        FACTOR = HOUR;
      } else if ( raster >= MIN ) {
        row = min_sec_row;
        FACTOR = MIN;
      } else if ( raster >= SEC ) {
        row = min_sec_row;
        FACTOR = SEC;
      } else {
        row = decimal_row;
      }
      
      raster /= FACTOR;
      if ( row == decimal_row ) {
        // for every decimal row check if next factor will be needed...
        while ( raster > decimal_row[ decimal_row.length - 1 ] ) {
          raster /= 10.0;
          FACTOR *= 10;
        }
      }
      
      for ( int i = 0; i < row.length; i++ ) {
        if ( row[ i ] >= raster ) {
          return row[ i ] * FACTOR;
        }
      }
      assert false;
      return calculatedValue;  
    }
  };

  /**
   * Timestamp axis whose step sizes come from the millisecond duration rounding, whose initial
   * scale step size is 80, and whose grid starts at the midnight before the axis minimum.
   */
  public final static RasterCalculationAdapter RASTER_X_TIMESTAMP = new RasterCalculationAdapter() {
    // Created with the JVM default zone and reused by every getRasterOrigin call, including calls
    // from adapters made by createTimeStampRasterAdapter.
    private final GregorianCalendar calendar = new GregorianCalendar(); 
    @Override
    public double adaptRasterSize( final double calculatedValue, final double min, final double max ) {
      return RASTER_MILLIS_DURATION.adaptRasterSize( calculatedValue, min, max );
    }
    @Override
    public int getInitialScaleStepSize(){
      return 80;
    }
    @Override
    public double getRasterOrigin( final double rasterSize, final double min ) {
      // Truncates the minimum to the start of its day in the calendar's zone. For example,
      // 14:30:05.250 becomes 00:00:00.000 of the same day.
      calendar.setTimeInMillis( (long)min );
      calendar.set( Calendar.HOUR_OF_DAY, 0 );
      calendar.set( Calendar.MINUTE, 0 );
      calendar.set( Calendar.SECOND, 0 );
      calendar.set( Calendar.MILLISECOND, 0 );
      return calendar.getTimeInMillis();
    }    
  };

  /**
   * Same behavior as RASTER_X_TIMESTAMP, except that the initial scale step size is the given
   * label width. Origins still go through the shared calendar.
   */
  public final static RasterCalculationAdapter createTimeStampRasterAdapter( final int labelWidth ){
    return new RasterCalculationAdapter() {
      
      @Override
      public double adaptRasterSize( final double calculatedValue, final double min, final double max ) {
        return GraphTools.RASTER_X_TIMESTAMP.adaptRasterSize( calculatedValue, min, max );
      }

      @Override
      public int getInitialScaleStepSize(){
        return labelWidth;
      }
      @Override
      public double getRasterOrigin( final double rasterSize, final double min ) {
        return GraphTools.RASTER_X_TIMESTAMP.getRasterOrigin( rasterSize, min );
      }    
    };
  }
  
  /**
   * Collapses one pixel's values into a single point: the x of the first value, the highest y, and
   * the emphasized flag if any value has it. All three callbacks do the same thing. An empty list
   * fails at get(0).
   */
  public final static LineGraphPresentationAdapter MAX_VALUE_PRESENTATION = new LineGraphPresentationAdapter(){
    @Override
    public void createFirstPixelValue( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      createPixelValue( pixelValues, visibleSet );    
    }
    @Override
    public void createPixelValue( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      
      // A new point starts from the first value, so the input values are not modified while the
      // maximum is tracked.
      final Value2DExtended result = new Value2DExtended( pixelValues.get( 0 ).x, pixelValues.get( 0 ).y );
      
      for( final Value2D v : pixelValues ){
        if ( v.emphasized ){
          result.emphasized = true;
        }
        if ( result.y < v.y ){
          result.y = v.y;
        }
      }
      
      visibleSet.add( result );
    }
    @Override
    public void createLastPixelValue( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      createPixelValue( pixelValues, visibleSet );
    }
  };
  
  /**
   * Returns a tooltip provider showing a line graph value text and a timestamp text.
   * @param tz TimeZone used for showing the values on the x axis.
   * @return the tooltip provider
   */
  public static LineGraphValueBarToolTipProvider getLineGraphValueBarToolTipProvider(final TimeZone tz) {
    // Both tooltips are always reported as available. The y text treats the value as a percentage
    // followed by the graph name, and the x text is a detailed timestamp in the given zone.
    return new LineGraphValueBarToolTipProvider(){
      @Override
      public boolean isGraphValueToltipAvailable( final LineGraphDataSet graph ) {
        return true;
      }
      @Override
      public boolean isBarValueTooltipAvailable() {
        return true;
      }
      @Override
      public String getYAxisValueText( final LineGraphDataSet graph, final double value ) {
        // The value is truncated, so 42.9 on a graph named "Heap" reads "42 % Heap".
        return (int)value + " % " + graph.getName(); 
      }
      @Override
      public String getXAxisValueText( final double value ) {
        return DataFormatter.getTimeStampTimeDetailed( (long)value, tz );
      }
    };
  }
    
  /**
   * Gives no text for selected values. The horizontal selection text is the selection width, max
   * minus min, truncated and formatted as an hours-minutes-seconds duration.
   */
  public static final LineGraphSelectionToolTipProvider TIME_SELECTION_TOOLTIP_PROVIDER = new LineGraphSelectionToolTipProvider(){
    @Override
    public String provideSelectedValueToolTip( final LineGraphDataSet graph, 
                                               final List<Value2D> values ) {
      return null;
    }
    @Override
    public String provideHorizontalSelectionText( final double min, final double max ) {
      return DataFormatter.getMillisDurationTextHMS( (long)( max - min ) );
    }
  };
  
  /**
   * Routes the first, middle and last pixel callbacks to one calc method, so subclasses handle
   * every pixel position alike.
   */
  public static abstract class SimpleLineGraphPresentationAdapter implements LineGraphPresentationAdapter{
    protected abstract void calc( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet );

    @Override
    public void createPixelValue( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      calc( pixelValues, visibleSet );
    }
    
    @Override
    public void createLastPixelValue( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      calc( pixelValues, visibleSet );
    }
    
    @Override
    public void createFirstPixelValue( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      calc( pixelValues, visibleSet );
    }
  }
  
  /**
   * For four or more values, emits the first value, the highest value, and the last value. Fewer
   * than four values are all copied through. For example, y values 3, 7, 2, 5 yield 3, 7 and 5.
   */
  public final static LineGraphPresentationAdapter IN_MAX_OUT_PEAK_PRESENTATION_ADAPTER = new SimpleLineGraphPresentationAdapter(){
    @Override
    protected void calc( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      if ( pixelValues.size() < 4 ){
        for( final Value2D v : pixelValues ){
          visibleSet.add( new Value2DExtended( v ) );
        }
        return;
      }
      
      final Value2D first = pixelValues.get( 0 );
      visibleSet.add( new Value2DExtended( first ) );
                          
      // The maximum starts at the first value and only a strictly higher y replaces it, so on a
      // tie the earlier value stays the max.
      Value2D max = first;
      // Ends as the final list element, because the size check guarantees the loop runs.
      Value2D last_seen = null;
      for ( int i = 1; i < pixelValues.size(); i++) {
        last_seen = pixelValues.get( i );
        if ( last_seen.y > max.y ){
          max = last_seen;
        }
      }
            
      // Compared by reference, so the first value is not emitted twice when it is also the peak.
      if ( max != first ){
        visibleSet.add( new Value2DExtended( max ) );
      }
      
      // With values 3, 7, 2, 7, the max is the first 7, and the last value is a different object
      // with an equal y, so it is skipped.
      if ( last_seen != max ){
        if ( last_seen.y != max.y ) { // do not add a point if its value equals the max value
          visibleSet.add( new Value2DExtended( last_seen ) );
        }
      }
    }
  };
  
  /**
   * Emits the single highest value, the earliest one on ties, for any pixel position. An empty
   * list adds nothing.
   */
  public final static LineGraphPresentationAdapter MAX_PEAK_PRESENTATION_ADAPTER = new SimpleLineGraphPresentationAdapter(){
    @Override
    protected void calc( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      Value2D max = null;
      for( final Value2D current : pixelValues ){
        if ( ( max == null ) || (current.y > max.y ) ){
          max = current;
        }
      }
      if ( max != null ){
        visibleSet.add( new Value2DExtended( max ) );
      }
    }
  };
  
  /**
   * Emits the maximum if any value is above zero, otherwise the minimum. For example, -3, -8, 0
   * yields -8, and 2, -9 yields 2. An empty list adds nothing.
   */
  public final static LineGraphPresentationAdapter POS_NEG_PEAK_PRESENTATION_ADAPTER = new SimpleLineGraphPresentationAdapter(){
    @Override
    protected void calc( final List<Value2D> pixelValues, final List<Value2DExtended> visibleSet ) {
      if ( pixelValues.isEmpty() ){
        return;
      }
      
      // Stays true only when no value is above zero, so an all-zero pixel also takes the minimum,
      // which is its first value.
      boolean negative = true;
      Value2D max = null;
      Value2D min = null;
      for( final Value2D current : pixelValues ){
        if ( current.y > 0.0 ){
          negative = false;
        }
        if ( ( max == null ) || ( current.y > max.y ) ){
          max = current;
        }
        if ( ( min == null ) || ( current.y < min.y ) ){
          min = current;
        }
      }
      visibleSet.add( new Value2DExtended( negative ? min : max ) );
    }
  };
}
