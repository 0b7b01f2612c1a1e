package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes the statistical data of all called classes by class loaders.
 */
public final class CalledClassesByClassLoaderProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {

	/**
	 * Creates a provider for summarizing the statistical data of all called classes by
	 * class loaders.
	 * 
	 * @param resourceName
	 *            the base resource for this provider.
	 */
	public CalledClassesByClassLoaderProvider(ResourceName resourceName) {
		// Uses the same dump spec as the generation providers. This table is fed by the statistic
		// that covers all generations.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "By Class Loader"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpSpec(resourceName));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int,
	 *      int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// The entry mapping belongs with the dump spec set in the constructor. Changing one
		// without the other misaligns columns.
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

	@Override
	protected ResourceName getStatisticName() {
		// Resolves the value statistic over all generations, the same element that
		// ClsValueStatisticProvider uses. It sits under this provider's parent resource.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticValueStatistic());
	}
}
