/*
 * Table view of statistics keyed by thread, showing the key as two leading columns, ID and name,
 * ahead of the shared sample columns. Both come from one composite key: entries read the id and
 * name from the key object, and columns split the statistic's key column after casting it to
 * ThreadIdAndNameColumn.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends PerformanceHotspotTableProvider<ThreadIdStatistic> {
  
  public ThreadIdStatisticProvider(final ResourceName name) {
    // The ID column is prepended last, so it ends up at index 0 and Name at index 1, the order
    // getEntry and getColumn expect.
    super(
      name,
      I18n._t(I18n.TextType.XTBS, "Threads By ID"),
      "views/thread_statistic.gif",
      ProviderUtils
      .getSampleSpec(
        name,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", 
                "this thread"))
      .prepend(
        I18n._t(I18n.TextType.XCOL, "Name"), 
        I18n._t(I18n.TextType.XTOL, "One name of the thread"), 
        9,
        NormalThreadName.class, "thread_name")
      .prepend(
        I18n._t(I18n.TextType.XCOL, "ID"), 
        I18n._t(I18n.TextType.XTOL, "The thread id"), 
        8257,
        NormalThreadId.class, "thread_id"));
    
    // Compare by key only
    getColumnSpec().setCompareKeyColumns(0);
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    
    if (column == 0) {
      return new NormalThreadId(statistic.getKey(entryId).getId());
    }
    if (column == 1) {
      return new NormalThreadName(statistic.getKey(entryId).getUTFName());
    }
    // Indices past the two key columns shift down by two, e.g. column 2 reads sample column 0.
    return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    
    if (columnIndex == 0) {
      // The cast requires the key column to be a ThreadIdAndNameColumn; otherwise
      // ClassCastException.
      return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
    }
    if (columnIndex == 1) {
      return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 2);
  }
  
  @Override
  protected ResourceName getStatisticName() {
    
    return getResourceName()
    .stripLastElement()
    .addElement(
      new Elements.CreateThreadIdStatistic());
  }
}
