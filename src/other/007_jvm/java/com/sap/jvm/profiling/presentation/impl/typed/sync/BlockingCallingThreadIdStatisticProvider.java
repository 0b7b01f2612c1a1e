/*
 * Presents blocking statistics of calling threads keyed by thread, as a table with the thread id,
 * then the thread name, then the self and total value columns supplied by ProviderUtils. getEntry
 * splits each key into its id and name parts. getColumn takes the matching id or name column from
 * the ThreadIdAndNameColumn behind the statistic's key column. Both methods pass higher indices on
 * with an offset of 2. getStatisticName replaces the last element of the provider's resource name
 * with the element that creates this statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider for blocking calling thread statistics aggregated by Thread ID.
 */
public final class BlockingCallingThreadIdStatisticProvider extends
  SynchronizationTableProvider<BlockingCallingThreadIdStatistic>
{

  /**
   * Create a new calling thread ID statistic provider
   * @param resourceName the resource name of the statistic
   */
  public BlockingCallingThreadIdStatisticProvider(ResourceName resourceName)
  {
    // The false flag goes unchanged to getBlockingSelfAndTotalSpec; the ID prepend runs last, so
    // the id lands in column 0 and the name in column 1.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Threads By ID"), "views/thread_statistic.gif", ProviderUtils
      .getBlockingSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this thread"),
        I18n.__("blocked Entity, ex: something was blocking {0}", "another thread"), false).prepend(
        I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"), 269,
        NormalThreadName.class, "thread_name").prepend(I18n._t(I18n.TextType.XCOL, "ID"),
        I18n._t(I18n.TextType.XTOL, "The id of the thread"), 257, NormalThreadId.class, "thread_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if(column == 0)
    {
      return new NormalThreadId(statistic.getKey(entryId).getId());
    }
    else if(column == 1)
    {
      return new NormalThreadName(statistic.getKey(entryId).getUTFName());
    }
    // Any column from 2 upward is treated as value column index minus 2, so column 2 is
    // ProviderUtils column 0.
    return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      // The key column is cast to ThreadIdAndNameColumn, which holds id and name as separate
      // columns; a key column of another type would throw ClassCastException here.
      return ((ThreadIdAndNameColumn)((BlockingCallingThreadIdStatistic)statistic).getKeyColumn()).getIdColumn();
    }
    else if(columnIndex == 1)
    {
      return ((ThreadIdAndNameColumn)((BlockingCallingThreadIdStatistic)statistic).getKeyColumn()).getNameColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingThreadIdStatistic());
  }

}
