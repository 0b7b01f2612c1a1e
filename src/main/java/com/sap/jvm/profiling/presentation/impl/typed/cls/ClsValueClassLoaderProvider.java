package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes the statistical data of a list of class loaders.
 */
public final class ClsValueClassLoaderProvider extends ClsTableProvider<ClsClassLoaderStatistic> {

	/**
	 * Creates a provider for summarizing the statistical data of a list of class loaders.
	 * 
	 * @param resourceName
	 *            the base resource for this provider.
	 */
	public ClsValueClassLoaderProvider(ResourceName resourceName) {
		// Uses the per-class-loader spec, which belongs with getClassLoaderEntryProvider in
		// getEntry.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "By Class Loader"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpByClassLoaderSpec(resourceName));
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int,
	 *      int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// The class loader entry mapping belongs with the per-class-loader spec from the
		// constructor. Change both together.
		return ProviderUtils.getClassLoaderEntryProvider(statistic, row, column);
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getColumn(int
	 *      )
	 */
	@Override
	public Column getColumn(int index) {
		return null;
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getStatisticName
	 * ()
	 */
	@Override
	protected ResourceName getStatisticName() {
		// Swaps the provider element for the class loader value statistic element, which is read
		// from the same parent resource.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByClassLoaderStatistic());
	}
}
