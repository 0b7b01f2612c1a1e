/*
 * Presents the blocked-calling statistic keyed by thread name as a table: column 0 is the name and
 * the rest are the self-and-total value columns from ProviderUtils. getEntry and getColumn share a
 * one-column offset, and getStatisticName addresses the backing statistic as a sibling of this
 * provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked calling thread name statistics
 *
 */
public final class BlockedCallingThreadNameStatisticProvider extends SynchronizationTableProvider<BlockedCallingThreadNameStatistic> {

	/**
	 * Standard constructor
	 * @param resourceName the resource name
	 */
	public BlockedCallingThreadNameStatisticProvider(ResourceName resourceName) {
		// One prepended name column in front of the self-and-total value columns, with no summing.
		super(
				resourceName, 
				I18n._t(TextType.XTBS, "Blocked Threads By Name"), 
				"views/thread_statistic.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(
						resourceName, 
						I18n.__("Entity, ex: total time {0} was running", "this thread"),
						false,
						SumBehavior.SUM_NONE
				)
				.prepend(
						I18n._t(TextType.XCOL, "Name"), 
						I18n._t(TextType.XTOL, "One name of the thread"), 
						41, 
						NormalThreadName.class, 
						"thread_name"
				)
		);
	}

	public ProviderEntry getEntry(int key, int column) {
		// The key itself is the name and is wrapped without conversion. Other columns are shifted
		// down by one, so table column 1 reads value column 0.
		if (column == 0) {
			return new NormalThreadName(statistic.getKey(key));
		}
		else {
			return ProviderUtils.getEntry(key, column - 1, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	public Column getColumn(int col) {
		if (col == 0) {
			// The key column is returned whole, since the name is the only key column here.
			return statistic.getKeyColumn();
		}
		else {
			return ProviderUtils.getColumn(col-1, (SelfAndTotalValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last name element with the creation element of the calling-thread-name
		// statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingThreadNameStatistic());
	}

}
