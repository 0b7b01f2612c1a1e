/*
 * Presents allocations grouped by the class of the calling methods, with a class-type column, a
 * class-name column and then the self-and-total values. The same class key feeds both leading
 * cells, and the spec's trailing flags are true, as in the other per-method groupings.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider extends AllocationTableProvider<CallingMethodStatisticByClass>{

  public CallingMethodStatisticByClassProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Classes"), "views/class_statistic.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods of this class"), true, true)
        .prepend(_t(XCOL,"Class"), _t(XTOL,"The class name"), 1, true, NormalClass.class, "class_name", true, true)
        .prepend(_t(XCOL,""), _t(XTOL,"The type of the class"), 1, false, NormalClassType.class, "class_type", false, false));
  }


  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalClassType(statistic.getKey(row));
    } else if(column == 1) {
      return new NormalClass(statistic.getKey(row));
    }
    // Value columns start at index 2; column 5 becomes value column 3.
    return ProviderUtils.getEntry(row, column - 2, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int column) {
    if(column == 0) {
      // No backing column exists for the type, so index 0 returns null and callers must handle
      // that.
      return null;
    } else if(column == 1) {
      return statistic.getKeyColumn();
    } 
    return ProviderUtils.getColumn((SelfAndTotalValueStatistic)statistic, column-2);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByClass());
  }

}
