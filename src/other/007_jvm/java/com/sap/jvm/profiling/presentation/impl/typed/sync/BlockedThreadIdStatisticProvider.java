/*
 * Presents how long and how often each thread was blocked, keyed by thread. ID and name lead as
 * columns 0 and 1, followed by the blocked time and count columns that ProviderUtils builds. The
 * constructor gives the title, icon key and spec to SynchronizationTableProvider. getEntry and
 * getColumn answer the first two columns from the inherited statistic's row key and send every
 * other column to ProviderUtils reduced by two, so table column 4 is ProviderUtils column 2.
 * getStatisticName picks the backing statistic from this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for a {@link BlockedThreadIdStatistic}.
 */
public final class BlockedThreadIdStatisticProvider
    extends SynchronizationTableProvider<BlockedThreadIdStatistic>
{

  /**
   * Create a new blocked Thread id statistic provider.
   * 
   * @param resourceName
   *          the resource name
   */
  public BlockedThreadIdStatisticProvider(ResourceName resourceName)
  {
    // Names is prepended before ID, and ID then lands in front of it; the resulting order of ID,
    // Names, then the derived columns is what the branches in getEntry and getColumn index into.
    super(resourceName,
          I18n._t(TextType.XTBS, "Blocked Threads By ID"),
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
                                "thread_name")
                       .prepend(I18n._t(TextType.XCOL, "ID"),
                                I18n._t(TextType.XTOL, "The thread id"),
                                257,
                                NormalThreadId.class,
                                "thread_id"));
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getEntry(int, int)
   */
  @Override
  public ProviderEntry getEntry(int row, int column)
  {
    // handle the initial columns
    if (column == 0)
    {
      // The key holds both the id and the name of the thread; column 0 shows the id.
      return new NormalThreadId(statistic.getKey(row).getId());
    }
    else if (column == 1)
    {
      // Column 1 shows the name from the same key via getUTFName.
      return new NormalThreadName(statistic.getKey(row).getUTFName());
    }
    else
    {
      // the remaining columns can be handled by ProviderUtils
      return ProviderUtils.getEntry(row, column - 2, statistic, this);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getColumn(int)
   */
  @Override
  public Column getColumn(int column)
  {
    // handle the initial columns
    if (column == 0)
    {
      // The cast requires the key column to be a ThreadIdAndNameColumn, whose id and name
      // sub-columns back columns 0 and 1; a different key column type throws ClassCastException.
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
    }
    else if (column == 1)
    {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
    }
    else
    {
      // remaining column are handled by ProviderUtils
      return ProviderUtils.getColumn(column - 2, statistic);
    }
  }

  /**
   * Keeps every element of this provider's resource name except the last, then appends the element
   * that creates the blocked thread id statistic.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateBlockedThreadIdStatistic());
  }
}
