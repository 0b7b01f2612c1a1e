/*
 * Serves a hotspot table of calling-method times grouped by class, led by an unlabelled class-type
 * column and a class name column. The constructor prepends the name column and then the type
 * column, so the type column ends up first. getEntry derives the type from each row's class key,
 * while getColumn exposes the statistic's key and value columns. Both methods shift indices past 1
 * down by two into the shared self and total columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType.ClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByClass> {

	public CallingMethodStatisticByClassProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Classes"),
			"views/class_statistic.gif",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods of this class"), true, true)
			.prepend(I18n._t(TextType.XCOL, "Class"), I18n._t(TextType.XTOL, "The class name"), 1, true, NormalClass.class, "class_name", true, true)
			.prepend("", I18n._t(TextType.XTOL, "The type of the class"), 1, false, NormalClassType.class, "class_type", false, false));
	}

	@Override
	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		// Both leading columns come from the same class key; the type is computed from it here
		// rather than read from a column of the statistic.
		if (columnIndex == 0) return new NormalClassType(ClassType.determineClassType(statistic.getKey(rowIndex)));
		if (columnIndex == 1) return new NormalClass(statistic.getKey(rowIndex));
		return ProviderUtils.getEntry(rowIndex, columnIndex - 2, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Column 0 has no statistic column behind it because the type exists only as a value
		// derived in getEntry; the class key column is therefore at index 1, and index 2 maps to
		// value column 0.
		if (columnIndex == 0) return null;
		if (columnIndex == 1) return statistic.getKeyColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 2);
	}

	/**
	 * The last resource name element is replaced by the element that creates the by-class
	 * statistic.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByClass());
	}

}
