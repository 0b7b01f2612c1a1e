/*
 * Shows a blocking statistic keyed by thread name as a table, with the name in column 0 and the
 * shared blocking self-and-total spec after it. getEntry and getColumn treat column 0 as the key
 * and subtract one from every later index before delegating to ProviderUtils, which matches the
 * single prepend in the constructor. The statistic is named by replacing the last resource-name
 * element with a blocking-called thread-name statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledThreadNameStatisticProvider extends SynchronizationTableProvider<BlockingCalledThreadNameStatistic> {
	
	public BlockingCalledThreadNameStatisticProvider(final ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(I18n.TextType.XTBS, "Blocking Threads By Name"),
			"views/thread_statistic.gif",
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName, 
					I18n.__("Entity, ex: total time {0} was running", "this thread"), I18n.__("blocked Entity, ex: something was blocking {0}", "another thread"), false)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "Name"),
						I18n._t(I18n.TextType.XTOL, "One name of the thread"),
						1, true, NormalThreadName.class, "thread_name", true, true)
			);
	}

	@Override
	public ProviderEntry getEntry(final int row, final int column) {
		if (column == 0) {
			// The row key is passed straight to the name entry, whereas the ID provider reads the
			// name out of a combined key.
			return new NormalThreadName(this.statistic.getKey(row));
		} else {
			return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber) {
		if (columnNumber == 0) {
			return ((BlockingCalledThreadNameStatistic) this.statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 1, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledThreadNameStatistic());
	}
}
