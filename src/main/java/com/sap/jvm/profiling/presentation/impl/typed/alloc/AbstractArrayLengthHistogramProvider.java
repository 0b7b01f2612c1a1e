/*
 * Base for histogram tables whose rows are array-length ranges held as IntPair keys, with a lower
 * bound and an exclusive upper bound. Rows come from the statistic in key order. The static
 * helpers turn a range into a short label and a tooltip. An upper bound of Integer.MAX_VALUE means
 * the range is open at the top.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.util.Statistic;
import com.sap.jvm.util.pair.IntPair;

public abstract class AbstractArrayLengthHistogramProvider<T extends Statistic<IntPair>> extends AllocationValueSetProvider<T, IntPair> {

  public AbstractArrayLengthHistogramProvider(ResourceName name, TypedColumnSpec spec, String title, String iconKey) {
    super(spec, title, iconKey, name);
  }
  
  @Override
  public int getNrOfRows(){
    return this.statistic.size();
  }

  public String getRowColorTag(int row) {
    // The color tag follows the row index, so row 3 maps to "graph.arrays.3" whatever its range
    // is.
    return "graph.arrays." + row;
  }

  public String getRowName(int row) {
    return getShortRange(getRowType(row));
  }

  public String getRowToolTip(int row) {
    return getToolTipForRange(getRowType(row));
  }
  
  /**
   * For example, (1000, 2000) gives "[1k-2k]", (5, 6) gives "[5]" and (1000000, Integer.MAX_VALUE)
   * gives "[1M-]". The open-top check comes first, so a range ending at MAX_VALUE is never shown
   * as a single value.
   */
  public static String getShortRange(IntPair range) {
    if (range.getSecond() == Integer.MAX_VALUE) {
      // Range is with infinity at the upper end
      return I18n.formatText(I18n.___2("[{0}-]"), getShortLength(range.getFirst()));
    } else if (range.getFirst() + 1 == range.getSecond()) {
      // Range is a single value
      return I18n.formatText(I18n.___2("[{0}]"), getShortLength(range.getFirst()));
    }
    return I18n.formatText(I18n.___2("[{0}-{1}]"), getShortLength(range.getFirst()), getShortLength(range.getSecond()));
  }

  public static String getToolTipForRange(IntPair range) {
    if (range.getSecond() == Integer.MAX_VALUE) {
      // Range is with infinity at the upper end
      return I18n.___3("Arrays with a length of {0} or more", range.getFirst());
    } else if (range.getFirst() + 1 == range.getSecond()) {
      // Range is a single value
      return I18n.___3("Arrays with a length of exactly {0}", range.getFirst());
    }
    return I18n.___3("Arrays with a length between {0} and {1} (excluding)", range.getFirst(), range.getSecond());
  }

  /**
   * A length is shortened only when it divides evenly: 2000000 gives "2M", 3000 gives "3k", and
   * 1500 and 0 stay "1500" and "0".
   */
  private static String getShortLength(int length) {
    int millions = length / 1000000;
    if ((millions > 0) && (length % 1000000 == 0)) {
      return "" + millions + "M";
    }
    int thousands = length / 1000;
    if ((thousands > 0) && (length % 1000 == 0)) {
      return "" + thousands + "k";
    }
    return Integer.toString(length);
  }

  public IntPair getRowType(int row) {
    return this.statistic.getKey(row);
  }
}
