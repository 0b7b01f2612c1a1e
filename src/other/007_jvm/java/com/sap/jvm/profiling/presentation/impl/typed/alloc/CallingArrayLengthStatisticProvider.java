/*
 * Presents allocations broken down by array length as a table in which column 0 holds the length
 * key and the rest are self-and-total values. Row data comes from the statistic field, and
 * getEntry and getColumn apply the same one-column offset so that cells and columns line up.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingArrayLengthStatisticProvider extends AllocationTableProvider<CallingArrayLengthStatistic>{

  public CallingArrayLengthStatisticProvider(ResourceName resourceName) {
    // Prepending the Length column puts it in front of the value columns, giving the layout that
    // the lookup methods below expect.
    super(resourceName, _t(XTBS,"Array Length Distribution"), "types/array_dimensions.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"), false, false)
        .prepend(_t(XCOL,"Length"), _t(XTOL,"The array length"), 1, true, NormalArrayLength.class, "array_length", true, true));
  }

  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalArrayLength(statistic.getKey(row));
    }
    // For example, column 2 is served as value column 1 of the self-and-total statistic.
    return ProviderUtils.getEntry(row, column - 1, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int column) {
    if(column == 0) {
      return statistic.getKeyColumn();
    } 
    return ProviderUtils.getColumn((SelfAndTotalValueStatistic)statistic, column-1);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new CreateCallingArrayLengthStatistic());
  }

}
