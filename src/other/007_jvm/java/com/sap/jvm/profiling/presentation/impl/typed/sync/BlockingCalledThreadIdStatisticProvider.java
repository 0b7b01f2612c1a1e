/*
 * Shows a blocking statistic keyed by thread, with two key columns, ID then name, ahead of the
 * shared blocking self-and-total spec. The name column is prepended first and the ID column
 * second, which leaves ID at index 0 and name at index 1, the order that getEntry and getColumn
 * expect. Both methods subtract two from every later index before delegating to ProviderUtils. The
 * statistic is named by replacing the last resource-name element with a blocking-called thread-ID
 * statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledThreadIdStatisticProvider extends SynchronizationTableProvider<BlockingCalledThreadIdStatistic> {

	public BlockingCalledThreadIdStatisticProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Blocking Threads By ID"), 
			"views/thread_statistic.gif", 
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName, 
					I18n.__("Entity, ex: total time {0} was running", "this thread"), I18n.__("blocked Entity, ex: something was blocking {0}", "another thread"), false)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "Name"), 
						I18n._t(I18n.TextType.XTOL, "One name of the thread"), 
						1, true, NormalThreadName.class, "thread_name", true, true)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "ID"), 
						I18n._t(I18n.TextType.XTOL, "The thread id"), 
						1, true, NormalThreadId.class, "thread_id", false, false)
				);
	}

	@Override
	public ProviderEntry getEntry(final int row, final int column) {
		if (column == 0) {
			// Both key columns read the same row key, taking its ID here and its UTF name in the
			// next branch.
			return new NormalThreadId(this.statistic.getKey(row).getId());
		} else if (column == 1) {
			return new NormalThreadName(this.statistic.getKey(row).getUTFName());
		} else {
			// For example, table column 4 becomes spec column 2.
			return ProviderUtils.getEntry(row, column - 2, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber) {
		if (columnNumber == 0) {
			// The key column is cast to ThreadIdAndNameColumn so its ID and name parts can be
			// returned as separate columns at indexes 0 and 1.
			return ((ThreadIdAndNameColumn) ((BlockingCalledThreadIdStatistic) this.statistic).getKeyColumn()).getIdColumn();
		} else if (columnNumber == 1) {
			return ((ThreadIdAndNameColumn) ((BlockingCalledThreadIdStatistic) this.statistic).getKeyColumn()).getNameColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 2, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledThreadIdStatistic());
	}
}
