/*
 * Shows waiting-thread statistics as a table with one row per thread, keyed by thread ID and name.
 * The constructor builds the column spec from the shared waiting-thread spec plus two leading key
 * columns. getEntry and getColumn map column index 0 to the thread ID and index 1 to the thread
 * name. Every higher index is shifted down by two and handed to ProviderUtils. getStatisticName
 * derives the statistic's resource name from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class WaitingThreadIdStatisticProvider
    extends SynchronizationTableProvider<WaitingThreadIdStatistic>
{

  public WaitingThreadIdStatisticProvider(final ResourceName name)
  {

    // The column spec must match the index mapping used by getEntry and getColumn, which expect ID
    // at index 0 and Name at index 1. ID is prepended after Name so that it ends up in front.
    super(
        name,
        I18n._t(I18n.TextType.XTBS, "Waiting Threads By ID"),
        "views/thread_statistic.gif",
        ProviderUtils
            .getWaitingThreadSpec(name, I18n.__(
                "Entity, ex: total time {0} was running",
                "this thread"))
            .prepend(I18n
                .       _t(I18n.TextType.XCOL, "Name"),
                I18n._t(I18n.TextType.XTOL, "The name of the thread"),
                9,
                NormalThreadName.class,
                "thread_name")
            .prepend(
                I18n._t(I18n.TextType.XCOL, "ID"),
                I18n._t(I18n.TextType.XTOL, "The thread id"),
                8225,
                NormalThreadId.class,
                "thread_id"));
  }

  public ProviderEntry getEntry(final int i, final int j)
  {
    if (j == 0) {
      return new NormalThreadId((statistic).getKey(i).getId());
    }
    else if (j == 1) {
      return new NormalThreadName((statistic).getKey(i).getUTFName());
    }
    else {
      // Value columns start at index 2. For example, j = 4 asks ProviderUtils for value column 2
      // of row i.
      return ProviderUtils.getEntry(i, j - 2, (ValueStatistic)statistic, this);
    }
  }

  public Column getColumn(final int i)
  {
    if (i == 0) {
      // The key column combines ID and name. It is split here so that each of the two key columns
      // can be addressed on its own.
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn())
          .getIdColumn();
    }
    else if (i == 1) {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn())
          .getNameColumn();
    }
    else {
      return ProviderUtils.getColumn(i - 2, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateWaitingThreadIdStatistic());
  }

}
