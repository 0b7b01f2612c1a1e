/*
 * Presents a thread statistic keyed by thread name as a hotspot table, with a single name column
 * followed by the sample columns from ProviderUtils. Column 0 shows the statistic key directly.
 * getEntry and getColumn both shift every higher index down by one before delegating, so both must
 * stay in step with the one prepended column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends PerformanceHotspotTableProvider<ThreadNameStatistic>
{

  public ThreadNameStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Threads By Name"), "views/thread_statistic.gif", ProviderUtils.getSampleSpec(resourceName,
    		I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
        .prepend(I18n._t(I18n.TextType.XCOL, "Names"), I18n._t(I18n.TextType.XTOL, "The name of the thread"),269, NormalThreadName.class, "thread_name")
        );
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if (column == 0)
    {
      // Unlike the ID table, the key here is itself the name, so it is wrapped without unpacking;
      // column 2 maps to sample column 1.
      return new NormalThreadName(statistic.getKey(entryId));
    }
    else
    {
      // sample
      return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if (columnIndex == 0)
    {
      return statistic.getKeyColumn();
    }
    else
    {
      // sample
      return ProviderUtils.getColumn(statistic, columnIndex - 1);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // Replaces the last element of this provider's resource name with the thread-name statistic
    // element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
  }
}
