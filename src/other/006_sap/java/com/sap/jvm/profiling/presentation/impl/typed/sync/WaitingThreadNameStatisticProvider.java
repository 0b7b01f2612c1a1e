/*
 * Shows waiting-thread statistics as a table keyed by thread name alone, with no ID column. Column
 * 0 is the thread name. Every later column comes from the shared waiting-thread spec and is
 * answered by ProviderUtils, with the index reduced by one. getStatisticName swaps the last
 * element of this provider's resource name for the element that creates the by-name statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class WaitingThreadNameStatisticProvider
    extends SynchronizationTableProvider<WaitingThreadNameStatistic>
{

  public WaitingThreadNameStatisticProvider(final ResourceName name)
  {

    super(
        name,
        I18n._t(I18n.TextType.XTBS, "Waiting Threads By Name"),
        "views/thread_statistic.gif",
        ProviderUtils
            .getWaitingThreadSpec(name, I18n.__(
                "Entity, ex: total time {0} was running",
                "this thread"))
            .prepend(I18n
                .       _t(I18n.TextType.XCOL, "Name"),
                I18n._t(I18n.TextType.XTOL, "The name of the thread"),
                41,
                NormalThreadName.class,
                "thread_name"));
  }

  public ProviderEntry getEntry(final int i, final int j)
  {
    if (j == 0) {
      return new NormalThreadName((statistic).getKey(i));
    }
    else {
      // For example, j = 3 requests value column 2 of row i.
      return ProviderUtils.getEntry(i, j - 1, (ValueStatistic)statistic, this);
    }
  }

  public Column getColumn(final int i)
  {
    if (i == 0) {
      // Unlike the ID variant, the key column is used as it is, with no split into parts.
      return ((WaitingThreadNameStatistic)statistic).getKeyColumn();
    }
    else {
      return ProviderUtils.getColumn(i - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateWaitingThreadNameStatistic());
  }

}
