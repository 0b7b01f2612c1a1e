/*
 * Presents the blocked-calling statistic keyed by thread as a table with two key columns, ID and
 * name, followed by the self-and-total value columns from ProviderUtils. The constructor defines
 * the layout, getEntry and getColumn translate column indices into key parts or shifted value
 * columns, and getStatisticName addresses the statistic as a sibling of this resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked calling thread id statistics
 *
 */
public final class BlockedCallingThreadIdStatisticProvider extends SynchronizationTableProvider<BlockedCallingThreadIdStatistic> {

	/**
	 * Standard constructor
	 * @param resourceName the resource name
	 */
	public BlockedCallingThreadIdStatisticProvider(ResourceName resourceName) {
		// Name is prepended first and ID second, so ID ends up at column 0 and Name at column 1,
		// which is the order getEntry and getColumn assume.
		super(
				resourceName, 
				I18n._t(TextType.XTBS, "Blocked Threads By ID"), 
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
						9, 
						NormalThreadName.class, 
						"thread_name"
				)
				.prepend(
						I18n._t(TextType.XCOL, "ID"), 
						I18n._t(TextType.XTOL, "The thread id"), 
						8225, 
						NormalThreadId.class, 
						"thread_id"
				)
		);
	}
	
	public ProviderEntry getEntry(int key, int column) {
		// A single key object supplies both the id and the UTF name. Value columns are shifted by
		// the two key columns; for example, table column 4 reads value column 2.
		if (column == 0) {
			return new NormalThreadId(statistic.getKey(key).getId());
		}
		else if (column == 1) {
			return new NormalThreadName(statistic.getKey(key).getUTFName());
		}
		else {
			return ProviderUtils.getEntry(key, column - 2, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	public Column getColumn(int col) {
		if (col == 0) {
			// The key column must be a ThreadIdAndNameColumn; it is split into its id and name
			// sub-columns so each table column gets its own description.
			return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
		}
		else if (col == 1) {
			return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
		}
		else {
			// Uses the same two-column offset as getEntry.
			return ProviderUtils.getColumn(col-2, (SelfAndTotalValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Swaps the last resource name element for the creation element of the calling-thread-id
		// statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingThreadIdStatistic());
	}
}
