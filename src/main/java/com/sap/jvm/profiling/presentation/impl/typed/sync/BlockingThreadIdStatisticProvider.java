/*
 * Presents a blocking statistic keyed by thread as a table. The first two columns show each key's
 * thread id and thread name, and the blocking time and count columns built by ProviderUtils follow
 * them. The constructor hands title, icon key and column spec to SynchronizationTableProvider.
 * getEntry and getColumn map an index either onto the key or, after subtracting 2, onto the value
 * columns that ProviderUtils serves from the statistic. getStatisticName derives the statistic's
 * resource name from this provider's own by replacing its last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider that exposes blocking thread id statistics provided by the
 * {@link BlockingThreadIdStatistic}.
 */
public final class BlockingThreadIdStatisticProvider extends SynchronizationTableProvider<BlockingThreadIdStatistic>
{

  /**
   * create a new blocking thread id statistic provider
   * @param resourceName the resource name of the statistic
   */
  public BlockingThreadIdStatisticProvider(ResourceName resourceName)
  {
    // The ID column is prepended after the name column, so it ends up first; this matches getEntry
    // and getColumn, where index 0 is the id and index 1 is the name.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Threads By ID"), "views/thread_statistic.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(resourceName, I18n._t(I18n.TextType.XTOL,
        "The total time this thread was blocking another thread"), I18n._t(I18n.TextType.XTOL,
        "The number of times this thread was blocking another thread")).prepend(I18n._t(I18n.TextType.XCOL, "Names"),
        I18n._t(I18n.TextType.XTOL, "The name of the thread"), 269, NormalThreadName.class, "thread_name")
        .prepend(I18n._t(I18n.TextType.XCOL, "ID"),
          I18n._t(I18n.TextType.XTOL, "The thread id"), 257, NormalThreadId.class, "thread_id"));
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
    // Indices from 2 upward are shifted so that ProviderUtils sees its own columns from 0; for
    // example, column 3 becomes value column 1.
    return ProviderUtils.getEntry(entryId, column - 2, (ValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
    }
    else if(columnIndex == 1)
    {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 2, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingThreadIdStatistic());
  }

}
