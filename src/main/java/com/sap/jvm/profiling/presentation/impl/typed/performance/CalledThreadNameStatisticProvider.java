/*
 * Serves a profiling hotspot table with one row per thread name, with the name as the only key
 * column before the shared self and total time columns. getEntry and getColumn split on column 0:
 * that column reads the row key, and every later index is shifted down by one into the statistic's
 * value columns. getStatisticName derives the statistic's resource name from this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadNameStatistic> {

	public CalledThreadNameStatisticProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Threads by Name"),
			"views/thread_statistic.gif",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false)
				.prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "The name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true));
	}

	@Override
	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		// Column 0 wraps the row key directly as the name; any other index is reduced by one, so
		// visible column 1 is value column 0.
		if (columnIndex == 0) return new NormalThreadName(statistic.getKey(rowIndex));
		return ProviderUtils.getEntry(rowIndex, columnIndex - 1, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) return statistic.getKeyColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 1);
	}

	/**
	 * The last element of the provider's resource name is replaced by the element that creates the
	 * thread name statistic.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCalledThreadNameStatistic());
	}

}
