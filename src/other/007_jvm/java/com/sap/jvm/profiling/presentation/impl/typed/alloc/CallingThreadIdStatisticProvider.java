/*
 * Shows allocation values per thread, keyed by thread id, as a flat table. Columns 0 and 1 show
 * the id and name parts of each key, and ProviderUtils fills the self/total columns from the
 * inherited statistic. The column order set in the constructor must match the indexes used in
 * getEntry and getColumn.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadIdStatisticProvider extends AllocationTableProvider<CallingThreadIdStatistic> {
  public CallingThreadIdStatisticProvider(ResourceName resourceName) {
    // Name is prepended first and ID second, so ID ends up as column 0, Name as column 1, and
    // self/total values start at column 2.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Threads By ID"), "views/thread_statistic.gif", ProviderUtils.getSelfAndTotalSpec(
      resourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"), false, false
    ).prepend(
      I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true
    ).prepend(
      I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "The id of the thread"), 1, true, NormalThreadId.class, "thread_id", false, false
    ));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalThreadId(this.statistic.getKey(entryId).getId());
    }

    if (column == 1) {
      return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
    }

    // Removes the two key columns: column 3, for example, becomes self/total index 1.
    return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      // The key column is cast to ThreadIdAndNameColumn so that its id and name parts can be
      // returned as separate columns.
      return ((ThreadIdAndNameColumn) this.statistic.getKeyColumn()).getIdColumn();
    }

    if (columnIndex == 1) {
      return ((ThreadIdAndNameColumn) this.statistic.getKeyColumn()).getNameColumn();
    }

    return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
  }
}
