/*
 * Presents a network snapshot's per-thread statistic, keyed by thread id, as a table. The thread
 * identity is split into two leading columns, ID and Name. Both are taken from one
 * ThreadIdAndNameColumn key, and the self and total value columns follow them. The second prepend
 * call puts ID ahead of Name, which matches the column order that getEntry and getColumn decode.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadIdStatisticProvider extends NetworkTableProvider<CallingThreadIdStatistic> {
  public CallingThreadIdStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif", 
      ProviderUtils.getSelfAndTotalSpec(name, false, SumBehavior.SUM_NONE,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
      .prepend(I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"), 9, NormalThreadName.class,
        "thread_name")
      .prepend(I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "The thread id"), 8257, NormalThreadId.class,
        "thread_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // Column 0 and column 1 read the same key object for the row: one takes its id, the other
      // its name.
      return new NormalThreadId(statistic.getKey(entryId).getId());
    } else if (column == 1) {
      return new NormalThreadName(statistic.getKey(entryId).getUTFName());
    } else {
      // Two key columns come first, so table column 4 maps to value column 2.
      return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      // The key column is cast so that its id and name parts can each be exposed as a separate
      // sortable column.
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
    } else if (columnIndex == 1) {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
    } else {
      return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
  }
}
