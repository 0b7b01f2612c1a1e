/*
 * Shows block events as table rows. An Index column identifying each event comes first, then the
 * blocked time and count columns that ProviderUtils describes and fills. The constructor passes
 * the column spec, with tooltips worded for a single block event, to SynchronizationTableProvider.
 * getEntry and getColumn answer column 0 from the inherited statistic's row key and hand every
 * other column to ProviderUtils less one, so table column 1 is ProviderUtils column 0.
 * getStatisticName locates the backing statistic from this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedEventStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for a {@link BlockedEventStatistic}.
 */
public final class BlockedEventStatisticProvider
    extends SynchronizationTableProvider<BlockedEventStatistic>
{

  /**
   * Create a new blocked event statistic provider.
   * 
   * @param resourceName
   *          the resource name
   */
  public BlockedEventStatisticProvider(ResourceName resourceName)
  {
    // The two tooltips describe the derived time and count columns; the prepended Index column
    // becomes column 0 ahead of them.
    super(resourceName,
          I18n._t(TextType.XTBS, "Block Events"),
          "views/synchronization_events.gif",
          ProviderUtils.getBlockedTimeAndCountSpec(resourceName,
                                                   I18n._t(TextType.XTOL, "The total time anything was blocked due to this block event"),
                                                   I18n._t(TextType.XTOL, "The number of times anything was blocked due to this block event"))
                       .prepend(I18n._t(TextType.XCOL, "Index"),
                                I18n._t(TextType.XTOL, "The index of the block event"),
                                269,
                                NormalSynchronizationEventId.class,
                                "synchronization_event_id"));
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getEntry(int, int)
   */
  @Override
  public ProviderEntry getEntry(int row, int column)
  {
    // handle the initial column
    if (column == 0)
    {
      // The row key is wrapped directly as the event id shown in the Index column.
      return new NormalSynchronizationEventId(statistic.getKey(row));
    }
    else
    {
      // remaining columns are handled by ProviderUtils
      return ProviderUtils.getEntry(row, column - 1, statistic, this);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getColumn(int)
   */
  @Override
  public Column getColumn(int column)
  {
    // handle the initial column
    if (column == 0)
    {
      // The key column backs the Index column without conversion, matching the key used in
      // getEntry.
      return statistic.getKeyColumn();
    }
    else
    {
      // remaining columns are handled by ProviderUtils
      return ProviderUtils.getColumn(column - 1, statistic);
    }
  }

  /**
   * Drops the last element of this provider's resource name and appends the element that creates
   * the blocked event statistic.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateBlockedEventStatistic());
  }
}
