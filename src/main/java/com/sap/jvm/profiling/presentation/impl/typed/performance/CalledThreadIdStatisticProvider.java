/*
 * Serves a profiling hotspot table with one row per thread, showing an ID column and a name column
 * ahead of the shared self and total time columns. The constructor builds the column spec.
 * getEntry and getColumn map a visible column index either to the row's thread key or to the
 * statistic's value columns. getStatisticName gives the resource name of the statistic the rows
 * come from.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadIdStatistic> {

	/**
	 * Each prepend places its column before the existing ones, so the ID column, added last, ends
	 * up as column 0 and the name column as column 1; getEntry and getColumn rely on that order.
	 */
	public CalledThreadIdStatisticProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Threads By ID"),
			"views/thread_statistic.gif",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false)
				.prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true)
				.prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The id of the thread"), 1, true, NormalThreadId.class, "thread_id", false, false));
	}

	/**
	 * Both key columns read the same row key, one for its ID and one for its UTF name; from column
	 * 2 on, the index is shifted by 2, so visible column 3 reaches ProviderUtils as value column
	 * 1.
	 */
	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		if (columnIndex == 0) return new NormalThreadId(statistic.getKey(rowIndex).getId());
		if (columnIndex == 1) return new NormalThreadName(statistic.getKey(rowIndex).getUTFName());
		return ProviderUtils.getEntry(rowIndex, columnIndex - 2, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) return statistic.getKeyColumn().getIdColumn();
		if (columnIndex == 1) return statistic.getKeyColumn().getNameColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 2);
	}

	/**
	 * Swaps the last element of this provider's resource name for the element that creates the
	 * thread ID statistic, so the statistic is addressed under the same parent path.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCalledThreadIdStatistic());
	}
}
