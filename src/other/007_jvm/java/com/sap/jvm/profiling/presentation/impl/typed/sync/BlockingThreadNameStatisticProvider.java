/*
 * Presents blocking statistics grouped by thread name, as a table whose first column holds the
 * name key and whose other columns are the blocking time and count values built by ProviderUtils.
 * getEntry and getColumn answer column 0 from the key and pass higher indices, less 1, to
 * ProviderUtils. getStatisticName replaces the last element of the resource name with the element
 * that creates this statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider that exposes blocking thread name statistics provided by the
 * {@link BlockingThreadNameStatistic}.
 */
public final class BlockingThreadNameStatisticProvider extends SynchronizationTableProvider<BlockingThreadNameStatistic>
{

  /**
   * Create a new blocking thread name statistic provider
   * @param resourceName the resource name of the statistic
   */
  public BlockingThreadNameStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Threads By Name"), "views/thread_statistic.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(resourceName, I18n._t(I18n.TextType.XTOL,
        "The total time this thread was blocking another thread"), I18n._t(I18n.TextType.XTOL,
        "The number of times this thread was blocking another thread")).prepend(I18n._t(I18n.TextType.XCOL, "Names"),
        I18n._t(I18n.TextType.XTOL, "The name of the thread"), 269, NormalThreadName.class, "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if(column == 0)
    {
      // The key is already the thread name, so it is wrapped as it is.
      return new NormalThreadName(statistic.getKey(entryId));
    }
    // Column 2 becomes value column 1 for ProviderUtils.
    return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      // The statistic's own key column answers column 0 directly, with no sub-column to pick.
      return ((BlockingThreadNameStatistic)statistic).getKeyColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingThreadNameStatistic());
  }

}
