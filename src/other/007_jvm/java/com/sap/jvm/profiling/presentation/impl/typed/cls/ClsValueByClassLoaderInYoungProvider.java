package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes the statistical data of a list of young generation class loaders.
 */
public final class ClsValueByClassLoaderInYoungProvider extends ClsTableProvider<ClsClassLoaderStatistic> {
	
	/**
	 * Creates a provider for summarizing the statistical data of a list of young
	 * generation class loaders
	 * 
	 * @param resourceName
	 *            the base resource for this provider. It must not be
	 *            <code>null</code>.
	 */
	public ClsValueByClassLoaderInYoungProvider(ResourceName resourceName) {
		// Uses the per-class-loader spec, which belongs with getClassLoaderEntryProvider. The
		// young generation appears only in the statistic name.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "By Class Loader"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpByClassLoaderSpec(resourceName));
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int,
	 *      int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// The class loader entry mapping belongs with the per-class-loader spec set in the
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
		// Replaces the provider element with the young generation class loader statistic element.
		// Example: parent/provider becomes parent/young class-loader statistic.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByClassLoaderInYoungGenerationStatistic());
	}
}
