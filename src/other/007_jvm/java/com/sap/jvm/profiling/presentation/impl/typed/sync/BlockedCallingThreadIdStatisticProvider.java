/*
 * Presents a blocked-calling-thread statistic as a table keyed by thread. The thread's ID and name
 * form two leading columns, followed by the blocked self and total columns that ProviderUtils
 * builds. The constructor hands the column spec to SynchronizationTableProvider. getEntry and
 * getColumn answer columns 0 and 1 from the row key of the inherited statistic and pass every
 * other column to ProviderUtils reduced by two, so table column 3 becomes ProviderUtils column 1.
 * getStatisticName tells the base class which statistic backs the table, derived from this
 * provider's own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for a {@link BlockedCallingThreadIdStatistic}.
 */
public final class BlockedCallingThreadIdStatisticProvider
    extends SynchronizationTableProvider<BlockedCallingThreadIdStatistic>
{

  /**
   * Create a new blocked calling Thread id statistic provider.
   * 
   * @param resourceName
   *          the resource name
   */
  public BlockedCallingThreadIdStatisticProvider(ResourceName resourceName)
  {
    // Each prepend adds a column in front, so ID, prepended last, ends up at index 0 and Name at
    // index 1, the layout getEntry and getColumn assume. The "this thread" text is the entity
    // passed into the blocked self and total column texts.
    super(resourceName,
          I18n._t(TextType.XTBS, "Blocked Threads By ID"),
          "views/thread_statistic.gif",
          ProviderUtils.getBlockedSelfAndTotalSpec(resourceName,
                                                   I18n.__("Entity, ex: total time {0} was running",
                                                           "this thread"),
                                                   false)
                       .prepend(I18n._t(TextType.XCOL, "Name"),
                                I18n._t(TextType.XTOL, "One name of the thread"),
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
      // The row key carries both the id and the name of the thread; column 0 shows its id.
      return new NormalThreadId(statistic.getKey(row).getId());
    }
    else if (column == 1)
    {
      // Column 1 reads the name from the same key through getUTFName.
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
      // The cast requires the statistic's key column to be a ThreadIdAndNameColumn; any other type
      // throws ClassCastException here and in the name branch below.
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
   * that creates the blocked calling thread id statistic.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateBlockedCallingThreadIdStatistic());
  }
}
