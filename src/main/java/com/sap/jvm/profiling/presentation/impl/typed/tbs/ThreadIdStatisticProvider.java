/*
 * Presents a thread statistic keyed by thread ID as a hotspot table: the thread's ID, one of its
 * names, then the sample columns built by ProviderUtils. getEntry and getColumn share one index
 * layout. Columns 0 and 1 both come from the same key, an ID-and-name pair. Every higher index is
 * shifted down by two and handed to ProviderUtils together with the statistic.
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

public final class ThreadIdStatisticProvider extends PerformanceHotspotTableProvider<ThreadIdStatistic>
{

  public ThreadIdStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Threads By ID"), "views/thread_statistic.gif", ProviderUtils.getSampleSpec(resourceName,
    		I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
        .prepend(I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"),269, NormalThreadName.class, "thread_name")
        .prepend(I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "The thread id"),257, NormalThreadId.class, "thread_id")
        );

    // Marks column 0, the thread ID, as the compare key column.
    getColumnSpec().setCompareKeyColumns(0);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    // Example: column 3 falls through to ProviderUtils as sample column 1, while columns 0 and 1
    // split the same key entry into its ID and its UTF name.
    if (column == 0)
    {
      return new NormalThreadId(statistic.getKey(entryId).getId());
    }
    else if (column == 1)
    {
      return new NormalThreadName(statistic.getKey(entryId).getUTFName());
    }
    else
    {
      // sample
      return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if (columnIndex == 0)
    {
      // The key column is cast to ThreadIdAndNameColumn, and its ID and name sub-columns back
      // table columns 0 and 1; a key column of any other type fails here with ClassCastException.
      return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
    }
    else if (columnIndex == 1)
    {
      return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
    }
    else
    {
      // sample
      return ProviderUtils.getColumn(statistic, columnIndex - 2);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // Swaps the provider's last resource-name element for one that creates the thread-ID
    // statistic, giving the name of the statistic behind this table.
    return getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
  }
}
