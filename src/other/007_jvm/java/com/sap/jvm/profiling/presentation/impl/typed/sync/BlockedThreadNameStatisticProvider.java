/*
 * Presents how long and how often threads were blocked, grouped by thread name. A Names column
 * leads, then come the blocked time and count columns built and served by ProviderUtils. The
 * constructor passes the spec to SynchronizationTableProvider. getEntry and getColumn answer
 * column 0 from the inherited statistic's row key and forward later columns less one, so table
 * column 2 becomes ProviderUtils column 1. getStatisticName derives the backing statistic from
 * this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for a {@link BlockedThreadNameStatistic}.
 */
public final class BlockedThreadNameStatisticProvider
    extends SynchronizationTableProvider<BlockedThreadNameStatistic>
{

  /**
   * Create a new blocked thread name statistic provider.
   * 
   * @param resourceName
   *          the resource name
   */
  public BlockedThreadNameStatisticProvider(ResourceName resourceName)
  {
    // With one prepended column, the derived columns begin at index 1, matching the offset of one
    // used in getEntry and getColumn.
    super(resourceName,
          I18n._t(TextType.XTBS, "Blocked Threads By Name"),
          "views/thread_statistic.gif",
          ProviderUtils.getBlockedTimeAndCountSpec(resourceName,
                                                   I18n._t(TextType.XTOL,
                                                           "The total time this thread was blocked"),
                                                   I18n._t(TextType.XTOL,
                                                           "The number of times this thread was blocked"))
                       .prepend(I18n._t(TextType.XCOL, "Names"),
                                I18n._t(TextType.XTOL, "The name of the thread"),
                                269,
                                NormalThreadName.class,
                                "thread_name"));
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getEntry(int, int)
   */
  @Override
  public ProviderEntry getEntry(int row, int column)
  {
    if (column == 0)
    {
      // The key is the thread name itself and goes into NormalThreadName unchanged.
      return new NormalThreadName(statistic.getKey(row));
    }
    else
    {
      // the remaining columns can be handled by ProviderUtils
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
    if (column == 0)
    {
      // The key column holds only names, so it serves column 0 directly without a cast.
      return statistic.getKeyColumn();
    }
    else
    {
      // remaining column are handled by ProviderUtils
      return ProviderUtils.getColumn(column - 1, statistic);
    }
  }

  /**
   * Replaces the last element of this provider's resource name with the element that creates the
   * blocked thread name statistic.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateBlockedThreadNameStatistic());
  }

}
