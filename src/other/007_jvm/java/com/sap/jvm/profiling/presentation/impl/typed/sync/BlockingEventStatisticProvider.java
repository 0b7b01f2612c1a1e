/*
 * Presents blocking statistics keyed by synchronization event as a table: an index column holding
 * each event key, then the blocking time and count columns built by
 * ProviderUtils.getBlockingTimeAndCountSpec. getEntry and getColumn answer column 0 from the key
 * and hand higher indices, less 1, to ProviderUtils. getStatisticName points at the event
 * statistic by replacing the last element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingEventStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider that exposes blocking event statistics provided by the {@link BlockingEventStatistic}.
 */
public final class BlockingEventStatisticProvider extends SynchronizationTableProvider<BlockingEventStatistic>
{

  /**
   * Takes the resource name of the statistic and passes the title, the icon key and a spec whose
   * tooltips describe the time and count of each event blocking anything.
   */
  public BlockingEventStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Events"), "views/synchronization_events.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(
        resourceName,
        I18n._t(I18n.TextType.XTOL,
          "The total time this event was blocking anything"),
        I18n._t(I18n.TextType.XTOL, "The number of times this event was blocking anything")).prepend(
        I18n._t(I18n.TextType.XCOL, "Index"),
        I18n._t(I18n.TextType.XTOL, "The index of the blocking event"), 269,
        NormalSynchronizationEventId.class, "synchronization_event_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {

    if(column == 0)
    {
      return new NormalSynchronizationEventId(statistic.getKey(entryId));
    }
    // Column 1 is value column 0 for ProviderUtils, column 2 is value column 1, and so on.
    return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      return ((BlockingEventStatistic)statistic).getKeyColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingEventStatistic());
  }
}
