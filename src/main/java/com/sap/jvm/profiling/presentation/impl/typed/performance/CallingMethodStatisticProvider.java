/*
 * Serves a flat hotspot table with one row per calling method, keyed by a method column that comes
 * before the self and total time columns. getEntry and getColumn treat column 0 as the method key
 * and shift every later index down by one into the statistic's value columns. getStatisticName
 * rewrites this provider's resource name to point at the statistic it reads.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticProvider extends PerformanceHotspotTableProvider<CallingMethodStatistic> {

	public CallingMethodStatisticProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Calling Methods (Flat)"),
			"views/method_statistic_calling.png",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, true)
				.prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, NormalMethod.class, "method", true, true));
	}

	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		// The method key of the row is wrapped for display; visible column 1 becomes value column
		// 0.
		if (columnIndex == 0) return new NormalMethod(statistic.getKey(rowIndex));
		return ProviderUtils.getEntry(rowIndex, columnIndex - 1, statistic, this);
	}

	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) return statistic.getKeyColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 1);
	}

	/**
	 * The last element of the resource name is replaced by the element that creates the
	 * calling-method statistic.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatistic());
	}

}
