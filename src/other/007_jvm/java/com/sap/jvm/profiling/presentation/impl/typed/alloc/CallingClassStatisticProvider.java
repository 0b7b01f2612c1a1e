/*
 * Lists allocated objects by class as a table with a class-type column, a class-name column and
 * then the self-and-total values. Both leading cells are built from the same class key of each
 * row. getColumn has a backing column only for the name, so column 0 yields null.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingClassStatisticProvider extends AllocationTableProvider<CallingClassStatistic>{

  public CallingClassStatisticProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Allocated Objects"), "views/class_statistic.gif",
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this class"), false, false)
        .prepend(_t(XCOL,"Class"), _t(XTOL,"The class of the allocated object"), 1, true, NormalClass.class, "class_name", true, true)
        .prepend(_t(XCOL,""), _t(XTOL,"The type of the allocated object"), 1, false, NormalClassType.class, "class_type", false, false));
  }


  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalClassType(statistic.getKey(row));
    } else if(column == 1) {
      return new NormalClass(statistic.getKey(row));
    }
    // Value columns begin at index 2; column 2 maps to value column 0.
    return ProviderUtils.getEntry(row, column - 2, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int column) {
    if(column == 0) {
      // The type column has no backing column here, so callers must cope with a null result for
      // index 0.
      return null;
    } else if(column == 1) {
      return statistic.getKeyColumn();
    } 
    return ProviderUtils.getColumn((SelfAndTotalValueStatistic)statistic, column-2);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new CreateCallingClassStatistic());
  }

}
