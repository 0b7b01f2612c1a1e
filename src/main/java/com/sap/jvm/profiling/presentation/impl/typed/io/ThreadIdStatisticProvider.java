/*
 * Tables I/O statistics per thread, keyed by a combined thread id and name. Two key columns are
 * prepended, ID then Name, so indexes 0 and 1 each read one part of the key, and indexes from 2 up
 * are shifted down by two into the shared I/O spec. Only the id column is set as the compare key.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends IOTableProvider<ThreadIdStatistic> {
  
  public ThreadIdStatisticProvider(ResourceName name) {
    // The ID prepend is applied last so that it lands in front of Name, matching getEntry and
    // getColumn, where index 0 is the id and index 1 is the name.
    super(name, 
        I18n._t(I18n.TextType.XTBS, "Threads by ID"), 
        "views/thread_statistic.gif",
        ProviderUtils.getIOStatisticBaseSpec(name, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
        .prepend(
            I18n._t(I18n.TextType.XCOL,"Name"),
            I18n._t(I18n.TextType.XTOL,"One name of the thread" ),
            9,
            NormalThreadName.class,
            "thread_name")
        .prepend(
            I18n._t(I18n.TextType.XCOL,"ID"), 
            I18n._t(I18n.TextType.XTOL,"The thread id"), 
            8257, 
            NormalThreadId.class, 
            "thread_id")
        );
    // Runs after super so that the spec built above is already installed. Sets the compare key
    // columns to column 0 alone, the thread id.
    getColumnSpec().setCompareKeyColumns(0);
  }
  
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalThreadId(statistic.getKey(entryId).getId());
    }
    else if (column == 1) {
      return new NormalThreadName(statistic.getKey(entryId).getUTFName());
    }
    // Two key columns precede the shared spec; for example, column 4 reads shared column 2.
    return ProviderUtils.getEntry(entryId, column-2, statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      // The key column must be a ThreadIdAndNameColumn. Both key columns come from this one key
      // column: its id part for index 0 and its name part for index 1.
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
    }
    else if (columnIndex == 1) {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
    }
    return ProviderUtils.getColumn(columnIndex-2, statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element with the one that creates the thread-id statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
  }
}
