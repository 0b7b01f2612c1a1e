/*
 * Presents allocations per thread as a table keyed by thread ID and thread name, followed by the
 * self-and-total value columns. getEntry and getColumn both map the first two indexes to the ID
 * and name parts of the row key. They shift every later index down by two before delegating to
 * ProviderUtils, so the column spec built in the constructor and these methods must stay aligned.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends AllocationTableProvider<CalledThreadIdStatistic>{

  public CalledThreadIdStatisticProvider(ResourceName resourceName) {
    // The ID column is prepended after the Name column, so it ends up at index 0 and Name at index
    // 1, the order that getEntry and getColumn assume.
    super(resourceName, _t(XTBS,"Threads By ID"), "views/thread_statistic.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"), false, false)
        .prepend(_t(XCOL,"Name"), _t(XTOL,"One name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true)
        .prepend(_t(XCOL,"ID"), _t(XTOL,"The id of the thread"), 1, true, NormalThreadId.class, "thread_id", false, false));
  }

  @Override
  public ProviderEntry getEntry(int row, int column) {
    if(column == 0) {
      return new NormalThreadId(statistic.getKey(row).getId());
    } else if(column == 1) {
      return new NormalThreadName(statistic.getKey(row).getUTFName());
    }
    // Value columns start at index 2; for example column 3 is passed on as value column 1.
    return ProviderUtils.getEntry(row, column - 2, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int column) {
    if(column == 0) {
      // The key column is treated as a combined ThreadIdAndNameColumn; the cast throws if the
      // statistic supplies another column type.
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
    } else if(column == 1) {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
    } 
    return ProviderUtils.getColumn((SelfAndTotalValueStatistic)statistic, column-2);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new CreateCalledThreadIdStatistic());
  }

}
