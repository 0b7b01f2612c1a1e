/*
 * Presents blocked reentrant locks as a table: column 0 is the lock id taken from each key,
 * followed by the total-time and count columns from ProviderUtils. getEntry and getColumn share a
 * one-column offset, and getStatisticName locates the lock statistic as a sibling of this
 * provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedReentrantLockStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked reentrant lock statistics
 *
 */
public final class BlockedReentrantLockStatisticProvider extends SynchronizationTableProvider<BlockedReentrantLockStatistic> {

	public BlockedReentrantLockStatisticProvider(ResourceName resourceName) {
		// The time and count tooltips feed the value columns, and prepend puts the single ID
		// column in front as column 0.
		super(
				resourceName, 
				I18n._t(TextType.XTBS, "Blocked Reentrant Locks"),
				"views/reentrant_locks.gif", 
				ProviderUtils.getBlockedTimeAndCountSpec(
						resourceName, 
						I18n._t(TextType.XTOL, "The total time anything was blocked on this reentrant lock"),
						I18n._t(TextType.XTOL, "The number of times anything was blocked on this reentrant lock")
				)
				.prepend(
						I18n._t(TextType.XCOL, "ID"),
						I18n._t(TextType.XTOL, "The reentrant lock id"), 
						8225, 
						NormalReentrantLockId.class, 
						"reentrant_lock_id"
				)
		);
	}

	public ProviderEntry getEntry(int key, int column) {
		if (column == 0) {
			// Only the key's object id is shown. Any other column goes to ProviderUtils shifted
			// down by one, so table column 1 reads value column 0.
			return new NormalReentrantLockId(statistic.getKey(key).getObjectId());
		}
		else {
            return ProviderUtils.getEntry(key, column - 1, (ValueStatistic) statistic, this);
		}
	}

	public Column getColumn(int col) {
		if (col == 0) {
			// The whole key column describes column 0; the rest use the same offset as getEntry.
			return statistic.getKeyColumn();
		}
		else {
			return ProviderUtils.getColumn(col-1, (ValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last resource name element with the creation element of the blocked
		// reentrant lock statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedReentrantLockStatistic());
	}

}
