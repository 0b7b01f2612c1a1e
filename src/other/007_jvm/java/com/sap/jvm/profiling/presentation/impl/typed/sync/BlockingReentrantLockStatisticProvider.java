/*
 * Presents blocking statistics keyed by reentrant lock, as a table with a single lock id column
 * followed by the blocking time and count columns from ProviderUtils. getEntry builds the id entry
 * from the key's object id and hands any other column, less 1, to ProviderUtils. getColumn does
 * the same with the statistic's key column. getStatisticName replaces the last element of the
 * resource name with the element that creates this statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingReentrantLockStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider that exposes reentrant lock statistics provided by the
 * {@link BlockingReentrantLockStatistic}.
 */
public final class BlockingReentrantLockStatisticProvider extends
  SynchronizationTableProvider<BlockingReentrantLockStatistic>
{

  /**
   * Create a new blocking reentrant lock statistic provider
   * @param resourceName the resource name of the statistic
   */
  public BlockingReentrantLockStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Reentrant Locks"), "views/reentrant_locks.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(resourceName, I18n._t(I18n.TextType.XTOL,
        "The total time this reentrant lock was blocking anything"), I18n._t(I18n.TextType.XTOL,
        "The number of times this reentrant lock was blocking anything")).prepend(I18n._t(I18n.TextType.XCOL, "ID"),
        I18n._t(I18n.TextType.XTOL, "The reentrant lock id"), 261, NormalReentrantLockId.class,
        "reentrant_lock_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {

    if(column == 0)
    {
      // Only the key's object id is shown; there is no second key column, so the offset below is
      // 1.
      return new NormalReentrantLockId(statistic.getKey(entryId).getObjectId());
    }
    return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      return ((BlockingReentrantLockStatistic)statistic).getKeyColumn();
    }
    else
    {
      // For example, column 1 is passed on as value column 0 and column 2 as value column 1.
      return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingReentrantLockStatistic());
  }

}
