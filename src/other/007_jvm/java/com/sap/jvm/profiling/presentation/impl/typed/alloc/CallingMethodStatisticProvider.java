/*
 * Presents allocations per calling method as a flat table, with the method key in column 0
 * followed by the self-and-total values. The row index selects a key from the statistic, and the
 * same index layout serves cells in getEntry and backing columns in getColumn.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticProvider extends AllocationTableProvider<CallingMethodStatistic>{

  public CallingMethodStatisticProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Calling Methods (Flat)"), "views/method_statistic_calling.png", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), false, true)
        .prepend(_t(XCOL,"Method"), _t(XTOL,"The method name"), 1, true, NormalMethod.class, "method", true, true));
  }

  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalMethod(statistic.getKey(row));
    }
    // Shifts past the method column; column 3 reads value column 2.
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
    // Builds the statistic name beside this provider's own by swapping its last element for
    // CreateCallingMethodStatistic.
    return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatistic());
  }

}
