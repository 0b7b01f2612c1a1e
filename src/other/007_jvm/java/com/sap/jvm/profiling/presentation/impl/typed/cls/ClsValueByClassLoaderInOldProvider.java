package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes the statistical data of a list of old generation class loader.
 */
public final class ClsValueByClassLoaderInOldProvider extends ClsTableProvider<ClsClassLoaderStatistic> {

	/**
	 * Creates a provider for summarizing the statistical data of a list of old generation
	 * class loader.
	 * 
	 * @param resourceName
	 *            the base resource for this provider. It must not be
	 *            <code>null</code>.
	 */
	public ClsValueByClassLoaderInOldProvider(ResourceName resourceName) {
		// Uses the per-class-loader column spec rather than the generation dump spec. It belongs
		// with getClassLoaderEntryProvider in getEntry.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "By Class Loader"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpByClassLoaderSpec(resourceName));
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int,
	 *      int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// Class loader entries belong with the spec from getClassStatisticDumpByClassLoaderSpec.
		// Change both together.
		return ProviderUtils.getClassLoaderEntryProvider(statistic, row, column);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getColumn(int
	 *      )
	 */
	@Override
	public Column getColumn(int index) {
		return null;
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the provider element with the old generation class loader statistic element.
		// That statistic is read from the same parent resource.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic());
	}
}
