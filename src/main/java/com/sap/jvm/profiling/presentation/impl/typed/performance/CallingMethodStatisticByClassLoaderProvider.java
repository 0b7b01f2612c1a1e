/*
 * Serves a hotspot table of calling-method times grouped by class loader, with one key column for
 * the loader followed by the self and total columns from ProviderUtils. Rows and columns are
 * resolved against the typed statistic: column 0 is the row key, and any higher index is shifted
 * by one into the statistic's value columns. The statistic is located by rewriting the last
 * element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByClassLoader> {

	public CallingMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Class Loaders"),
			"types/class_loader.gif",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods of this class loader"), true, true)
			.prepend(I18n._t(TextType.XCOL, "Class Loader"), I18n._t(TextType.XTOL, "The class loader"), 1, true, NormalClassLoader.class, "class_loader", true, true));
	}

	@Override
	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		// The loader key of the row is wrapped for display; for column 2, value column 1 is read.
		if (columnIndex == 0) return new NormalClassLoader(statistic.getKey(rowIndex));
		return ProviderUtils.getEntry(rowIndex, columnIndex - 1, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) return statistic.getKeyColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 1);
	}

	/**
	 * Replaces the resource name's last element with the element that creates the by-class-loader
	 * statistic.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByClassLoader());
	}
}
