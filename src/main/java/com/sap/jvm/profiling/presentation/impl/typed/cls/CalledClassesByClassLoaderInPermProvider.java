package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes statistical data of the called classes by class loaders.
 */
public final class CalledClassesByClassLoaderInPermProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {

	/**
	 * Creates a provider for summarizing the statistical data of the called classes by
	 * class loaders.
	 * 
	 * @param resourceName
	 *            the base resource for this provider.
	 */
	public CalledClassesByClassLoaderInPermProvider(ResourceName resourceName) {
		// Title, icon and column spec are shared with the other called-classes providers. Only the
		// statistic in getStatisticName differs.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "By Class Loader"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpSpec(resourceName));
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int,
	 *      int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// Rows are read through the shared class-statistic dump mapping. It belongs with the dump
		// spec passed to the constructor, so change both together.
		return ProviderUtils.getEntryClassStatisticDumpSpec(statistic, row, column);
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
		// Swaps the last element of the resource name for the perm generation statistic element.
		// The statistic therefore resolves under the same parent as this provider.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByPermGenerationStatistic());
	}
}
