/*
 * Shows allocations grouped by array length as a table laid out as Length, then the self-and-total
 * columns, then a bytes-per-object column. getEntry and getColumn translate a display column to
 * the statistic. Index 0 is the key, the last index is derived from the entry's total, and every
 * index in between is shifted down by one before ProviderUtils handles it. The statistic is
 * addressed by swapping the last element of this provider's resource name for a
 * CreateCalledArrayLengthStatistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The provider for {@link CalledArrayLengthStatistic}s.<br>
 *
 */
public final class CalledArrayLengthStatisticProvider extends AllocationTableProvider<CalledArrayLengthStatistic> {

  public CalledArrayLengthStatisticProvider(ResourceName rn) {
    // The spec is built inside out: the self-and-total columns first, then the object-size column
    // appended after them, then Length prepended in front. The final order therefore matches the
    // indices that getEntry and getColumn assume.
    super(rn, 
          I18n._t(I18n.TextType.XTBS, "Array Length Distribution"), 
          "types/array_dimensions.gif", 
          ProviderUtils.appendSingleObjectSizeSpec(ProviderUtils.getSelfAndTotalSpec(rn, 
                                                         I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"), 
                                                         false, 
                                                         false, 
                                                         SumBehavior.SUM_SELF))
          .prepend(I18n._t(I18n.TextType.XCOL, "Length"), 
                   I18n._t(I18n.TextType.XTOL, "The array length"), 
                   8265, 
                   NormalArrayLength.class, 
                   "array_length"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalArrayLength(statistic.getKey(entryId));
    } else if (column == nrOfColumns-1) {
      return ProviderUtils.getBytesPerObject(statistic.getTotal(entryId));
    } else {
      return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else if (columnIndex == nrOfColumns-1) {
      // The derived size column has no backing statistic column, so null is returned for it.
      return null;
    } else {
      return ProviderUtils.getColumn(statistic, columnIndex-1);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledArrayLengthStatistic());
  }

}
