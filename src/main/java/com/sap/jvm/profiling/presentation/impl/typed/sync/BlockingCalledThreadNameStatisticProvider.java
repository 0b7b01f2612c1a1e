/*
 * Serves a table of blocking statistics keyed by thread name. The name is shown in column 0, and
 * the blocking self-and-total columns built by ProviderUtils follow it. The row key is passed
 * straight to NormalThreadName, while every later column goes to ProviderUtils with the index
 * shifted down by one. The statistic is named from this provider's resource name with its last
 * element replaced.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for called threads regarding blocking
 */
public final class BlockingCalledThreadNameStatisticProvider
		extends SynchronizationTableProvider<BlockingCalledThreadNameStatistic> {
	/**
	 * Constructor for given resource name
	 * 
	 * @param resName
	 *            name of the resource
	 */
	public BlockingCalledThreadNameStatisticProvider(final ResourceName resName) {
		// Unlike the ID provider, only one key column (Name) is prepended, so the offset used
		// below is one, not two.
		super(
				resName,
				_t(XTBS, "Blocking Threads By Name"),
				"views/thread_statistic.gif",
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "this thread"),
						__("blocked Entity, ex: something was blocking {0}", "another thread"), false,
						SumBehavior.SUM_SELF).prepend(_t(XCOL, "Name"), _t(XTOL, "One name of the thread"), 41, NormalThreadName.class, "thread_name"));
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if (column == 0) {
			// The key itself is the thread name, so it is wrapped directly instead of being read
			// from a thread object.
			return new NormalThreadName(statistic.getKey(key));
		}
		// Table column 1 maps to spec column 0; for example, table column 2 reads spec column 1.
		return ProviderUtils.getEntry(key, column - 1, (SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// Column 0 is the statistic's own key column, with no splitting needed.
			return statistic.getKeyColumn();
		}
		// Same one-column shift as getEntry, so each header stays aligned with its cells.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the thread-name statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledThreadNameStatistic());
	}
}
