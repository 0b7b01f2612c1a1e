/*
 * Presents blocking statistics of calling threads grouped by thread name. Column 0 holds the name
 * key itself, and the remaining columns are the self and total values that ProviderUtils serves.
 * The constructor builds the spec by prepending the name column to the self and total spec.
 * getStatisticName swaps the last element of the resource name for the element that creates this
 * statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider for blocking calling thread statistics aggregated by thread name.
 */
public final class BlockingCallingThreadNameStatisticProvider extends
  SynchronizationTableProvider<BlockingCallingThreadNameStatistic>
{

  /**
   * Create a new calling thread name statistic provider
   * @param resourceName the resource name of the statistic
   */
  public BlockingCallingThreadNameStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Threads By Name"), "views/thread_statistic.gif", ProviderUtils
      .getBlockingSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this thread"),
        I18n.__("blocked Entity, ex: something was blocking {0}", "another thread"), false).prepend(
        I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "The name of the thread"), 269,
        NormalThreadName.class, "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if(column == 0)
    {
      // The key is already the thread name, so it is wrapped directly, with no split into id and
      // name.
      return new NormalThreadName(statistic.getKey(entryId));
    }
    // Shifting by 1 keeps ProviderUtils indices starting at 0; for column 3 it receives 2.
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      // The statistic's own key column answers column 0 directly, with no sub-column to select.
      return ((BlockingCallingThreadNameStatistic)statistic).getKeyColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingThreadNameStatistic());
  }
}
