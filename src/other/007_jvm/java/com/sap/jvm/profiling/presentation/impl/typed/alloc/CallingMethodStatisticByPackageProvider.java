/*
 * Presents allocations grouped by the package of the calling methods as a flat table, with the
 * package key in column 0 and the self-and-total values after it. getEntry and getColumn share the
 * one-column offset, and getStatisticName locates the statistic beside this provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByPackageProvider extends AllocationTableProvider<CallingMethodStatisticByPackage>{

  public CallingMethodStatisticByPackageProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Packages (Flat)"), "types/package.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods in this package"), true, true)
        .prepend(_t(XCOL,"Package"), _t(XTOL,"The package"), 1, true, NormalPackage.class, "package", true, true));
  }

  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalPackage(statistic.getKey(row));
    }
    // Column 1 maps to value column 0, column 2 to value column 1, and so on.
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
    return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByPackage());
  }

}
