package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.util.pair.LongPair;

import java.util.Locale;

/**
 * Base axis model that picks major tick sizes from a list supplied by the subclass.
 */
public abstract class AbstractAxisModel implements AxisModel {
  
  protected final static int MAX_MAJOR_TICKS = 10;
  
  private final Locale locale;
  
  protected AbstractAxisModel(Locale locale) {
    assert locale != null;
    this.locale = locale;
  }
  
  protected final Locale getNumberLocale() {
    return locale;
  }
  
  /**
   * Returns a list of possible tick sizes that can be used for the
   * implementation of {@link #getMajorTickSize(long, long, long)}.
   * <p>
   * The default implementation of {@link #getMajorTickSize(long, long, long)} will select
   * the first possible tick size that fulfills <code>maxTicks * ticksize &gt;= max-min</code>
   * or the last possible tick size if such a tick size is not available.
   * </p>
   */
  protected abstract long[] getPossibleTickSizes(); 
  
  public long getMajorTickSize(long suggestedMajorTickSize, long min, long max) {
    long[] tickSizes = getPossibleTickSizes();
    int index = 0;
    long diff = max-min;
    // The tick count is capped at ten, and a zero suggested size counts as one to avoid dividing
    // by zero. Example: diff 1000 with suggested size 250 gives 4 ticks.
    int maxTicks = 
      Math.min(
        MAX_MAJOR_TICKS, 
        (int)(diff / (suggestedMajorTickSize==0?1:suggestedMajorTickSize))
      );
    // Picks the first size whose maxTicks multiples cover the range. The list must be ascending
    // for this to be the smallest such size.
    while(index < tickSizes.length && maxTicks*tickSizes[index] < diff) { ++index; }
    // Falls back to the last size when none covers the range.
    return tickSizes[Math.max(0,Math.min(index, tickSizes.length-1))];
  }

  /**
   * This implementation always returns the empty string. Depending on
   * the description of the axis, this will be the best default.
   */
  public String getUnitOfTicks(long majorTickSize, long min, long max) {
    return "";
  }

  public LongPair getRange(long min, long max) {
    long newMin = min;
    long newMax = max;
    // Ranges narrower than 3 are widened to 3 before ticks are chosen.
    if (newMax - newMin < 3) {
      newMax = newMin + 3;
    }
    long tickSize = getMajorTickSize(Math.max(1L, (newMax-newMin) / MAX_MAJOR_TICKS), newMin, newMax);
    
    // Rounds max up to a multiple of the tick size, e.g. 97 becomes 100 with tick 10. The next
    // line adds a tenth of a tick, at least 1, as headroom.
    newMax = (newMax + tickSize -1) / tickSize * tickSize;

    newMax += Math.max(1L, tickSize / MAX_MAJOR_TICKS);
    
    // Lowers min by a tenth of the widened span, never below zero.
    newMin = Math.max(0L, (min - (long)(0.1 * (newMax-newMin))));
    return new LongPair(newMin, newMax);
  }

  /**
   * The default implementation returns null in order to omit 
   * the caption suffix.
   */
  public String getCaptionSuffix(long min, long max) {
    return null;
  }
}
