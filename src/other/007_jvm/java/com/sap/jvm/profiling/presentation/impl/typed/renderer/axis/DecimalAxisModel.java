package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import java.util.Locale;

/**
 * This class provides an implementation of the axis model for values
 * based on decimal multipliers.
 */
public abstract class DecimalAxisModel extends AbstractAxisModel {

  protected DecimalAxisModel(Locale locale) {
    super(locale);
  }

  @Override
  protected long[] getPossibleTickSizes() {
    // Counts the entries of the 1-2-5 sequence that fit in a long, stopping before base*2 or
    // base*5 would overflow. The fill loop below writes exactly that many.
    int length = 1;
    long base = 1;
    while(base < 0x3FFFFFFFFFFFFFFFL) {
      ++length;
      if (base >= 0x1999999999999999L) break;
      ++length;
      if (base >= 0x0CCCCCCCCCCCCCCCL) break;
      ++length;
      base *= 10;
    }
    base = 1;
    long[] result = new long[length];
    int index = 0;
    while(true) {
      if (index < length) {
        result[index] = base; ++index;
      }
      if (index < length) {
        result[index] = base*2; ++index;
      }
      if (index >= length) {
        break;
      }
      result[index] = base*5; ++index;
      base *= 10;
    }
    return result;
  }

  /**
   * All overriding methods are allowed to use the interval [min,max] to compute 
   * a far more appropriate number of minor ticks. But this default implementation
   * will ignore this extra information.
   */
  @Override
  public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
    long ticks = majorTickSize;
    while(ticks > 5) {
      ticks /= 10;
    }
    // Reduces the tick size to its leading digit. A leading 2 (e.g. 200) gives 4 minor ticks,
    // while 1 or 5 gives 5.
    return ticks == 2 ? 4 : 5;
    }
}
