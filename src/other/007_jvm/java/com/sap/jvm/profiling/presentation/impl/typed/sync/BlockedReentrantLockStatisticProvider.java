/*
 * Lists reentrant locks that anything was blocked on. An ID column comes first, followed by the
 * blocked time and count columns described and filled by ProviderUtils. The constructor passes the
 * spec to SynchronizationTableProvider. getEntry and getColumn answer column 0 from the row key of
 * the inherited statistic and forward every other column minus one, so table column 2 reaches
 * ProviderUtils as column 1. getStatisticName derives the backing statistic from this provider's
 * resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedReentrantLockStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for a {@link BlockedReentrantLockStatistic}.
 */
public final class BlockedReentrantLockStatisticProvider
    extends SynchronizationTableProvider<BlockedReentrantLockStatistic>
{

  /**
   * Create a new reentrant lock statistic provider.
   * 
   * @param resourceName
   *          the resource name.
   */
  public BlockedReentrantLockStatisticProvider(ResourceName resourceName)
  {
    // A single ID column is prepended, so the one-column offset in getEntry and getColumn keeps
    // the derived time and count columns aligned with ProviderUtils.
    super(resourceName,
          I18n._t(TextType.XTBS, "Blocked Reentrant Locks"),
          "views/reentrant_locks.gif",
          ProviderUtils.getBlockedTimeAndCountSpec(resourceName,
                                                   I18n._t(TextType.XTOL, "The total time anything was blocked on this reentrant lock"),
                                                   I18n._t(TextType.XTOL, "The number of times anything was blocked on this reentrant lock"))
                       .prepend(I18n._t(TextType.XCOL, "ID"),
                                I18n._t(TextType.XTOL, "The reentrant lock id"),
                                261,
                                NormalReentrantLockId.class,
                                "reentrant_lock_id"));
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
      // The row key is a lock object; only its object id is shown in column 0.
      return new NormalReentrantLockId(statistic.getKey(row).getObjectId());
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
    // handle the initial column
    if (column == 0)
    {
      // Unlike getEntry, which extracts the object id, this returns the whole key column, so no
      // cast or sub-column lookup is involved.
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
   * blocked reentrant lock statistic.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateBlockedReentrantLockStatistic());
  }

}
