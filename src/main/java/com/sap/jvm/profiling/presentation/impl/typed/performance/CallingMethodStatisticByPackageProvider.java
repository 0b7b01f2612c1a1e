/*
 * Serves a flat hotspot table of calling-method times grouped by package, with one package key
 * column before the self and total columns. Column 0 is answered from the row key or the
 * statistic's key column. Every other index is decremented and passed to ProviderUtils together
 * with the statistic. getStatisticName derives where that statistic lives from this provider's
 * resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByPackageProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByPackage> {

	public CallingMethodStatisticByPackageProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Packages (Flat)"),
			"types/package.gif",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods in this package"), true, true)
			.prepend(I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package"), 1, true, NormalPackage.class, "package", true, true));
	}

	@Override
	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		// Column 0 wraps the package key of the row; index 4 becomes value column 3.
		if (columnIndex == 0) return new NormalPackage(statistic.getKey(rowIndex));
		return ProviderUtils.getEntry(rowIndex, columnIndex - 1, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) return statistic.getKeyColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 1);
	}

	/**
	 * Swaps the resource name's last element for the element that creates the flat package
	 * statistic.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByPackage());
	}

}
