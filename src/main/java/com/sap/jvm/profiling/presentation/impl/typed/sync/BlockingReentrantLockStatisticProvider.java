/*
 * Lists blocking time and counts per reentrant lock, with one row per lock. Only an ID column is
 * prepended to the time-and-count spec. getEntry extracts the object id from the key for column 0,
 * while getColumn returns the whole key column for it. All other columns go to ProviderUtils one
 * index lower, and the statistic is found under a derived resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingReentrantLockStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingReentrantLockStatisticProvider extends
  SynchronizationTableProvider<BlockingReentrantLockStatistic> {
  public BlockingReentrantLockStatisticProvider(final ResourceName resourceName) {
    super(
      resourceName,
      I18n._t(TextType.XTBS, "Blocking Reentrant Locks"),
      "views/reentrant_locks.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(
        resourceName,
        I18n._t(TextType.XTOL, "The total time this reentrant lock was blocking anything"),
        I18n._t(TextType.XTOL, "The number of times this reentrant lock was blocking anything")).prepend(
        I18n._t(TextType.XCOL, "ID"),
        I18n._t(TextType.XTOL, "The reentrant lock id"),
        8225,
        NormalReentrantLockId.class,
        "reentrant_lock_id"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      // Only the object id of the key is shown in the entry.
      return new NormalReentrantLockId(this.statistic.getKey(entryId).getObjectId());
    }

    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  @Override
  public Column getColumn(final int column) {
    if (column == 0) {
      return this.statistic.getKeyColumn();
    }

    // For example, view column 3 maps to spec column 2.
    return ProviderUtils.getColumn(column - 1, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element of this provider's resource name with the element that creates the
    // reentrant-lock statistic.
    return this.getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingReentrantLockStatistic());
  }
}
