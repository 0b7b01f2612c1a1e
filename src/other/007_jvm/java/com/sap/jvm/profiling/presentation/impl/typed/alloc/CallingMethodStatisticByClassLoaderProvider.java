/*
 * Presents allocations grouped by the class loader of the calling methods, with the loader in
 * column 0 and the self-and-total values after it. The spec is built with both trailing flags
 * true, unlike the per-thread and per-length providers, and the lookups shift value columns by
 * one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends AllocationTableProvider<CallingMethodStatisticByClassLoader>{

  public CallingMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Class Loaders"), "types/class_loader.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods loaded by this class loader"), true, true)
        .prepend(_t(XCOL,"Loader"), _t(XTOL,"The class loader"), 1, true, NormalClassLoader.class, "class_loader", true, true));
  }

  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalClassLoader(statistic.getKey(row));
    }
    // Column 0 is the loader, so for example column 4 reads value column 3 of the statistic.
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
    // Derives the statistic name as a sibling of this provider's resource, ending in
    // CreateCallingMethodStatisticByClassLoader.
    return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByClassLoader());
  }

}
