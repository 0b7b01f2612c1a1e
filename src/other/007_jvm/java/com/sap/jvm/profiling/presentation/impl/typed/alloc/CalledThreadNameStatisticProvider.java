/*
 * Presents allocations per thread name as a table whose first column is the name key and whose
 * remaining columns come from the self-and-total spec. The statistic is looked up under a sibling
 * resource name built by getStatisticName, and row and column lookups share one index layout.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends AllocationTableProvider<CalledThreadNameStatistic>{

  public CalledThreadNameStatisticProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Threads By Name"), "views/thread_statistic.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"), false, false)
        .prepend(_t(XCOL,"Name"), _t(XTOL,"The name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true));
  }

  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalThreadName(statistic.getKey(row));
    }
    // Index 0 is the name, so later columns are shifted by one; column 1 becomes value column 0.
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
    // Replaces the provider's last name element with CreateCalledThreadNameStatistic, so the
    // statistic sits beside this provider under the same parent.
    return getResourceName().stripLastElement().addElement(new CreateCalledThreadNameStatistic());
  }

}
