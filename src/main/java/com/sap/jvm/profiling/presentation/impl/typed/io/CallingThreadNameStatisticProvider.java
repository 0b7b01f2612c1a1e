/*
 * Shows IO values per thread name as a flat table. Column 0 is the name key, and columns 1..28 are
 * the interleaved self/total values from ProviderUtils.getSelfAndTotalSpec. getEntry and getColumn
 * both subtract one before delegating, so a cell and its column always resolve to the same
 * self/total slot. The statistic is located by replacing the last element of this provider's
 * resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Thread table keyed only by thread name, so threads sharing a name share one row key.
 */
public final class CallingThreadNameStatisticProvider extends IOTableProvider<CallingThreadNameStatistic> {

	/**
	 * Because asc is false, bit 256 goes on Total Read Bytes. SUM_NONE leaves bit 4 off every self
	 * and total counter column, so they use 4096 rather than 4100.
	 */
	public CallingThreadNameStatisticProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif",
                ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE,
                        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
                .prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 73, NormalThreadName.class, "thread_name"));
	}

	@Override
	public ProviderEntry getEntry(int node, int column) {
		// Column 0 is the thread name. Value columns are offset by one.
		if (column == 0) {
			return new NormalThreadName(statistic.getKey(node));
		} else {
			// For example, column 3 becomes index 2, which is even, so the row's Self Closed value
			// is shown against the statistic's total.
			return ProviderUtils.getEntry(node, column - 1, (SelfAndTotalValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return statistic.getKeyColumn();
		} else {
			// This uses the same minus-one shift as getEntry, so column 3 also resolves to the
			// self close-count column.
			return ProviderUtils.getColumn(column - 1, (SelfAndTotalValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// The statistic resource is this provider's name with the last element replaced.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
	}
}
