package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes the statistical data of the called classes by class loaders.
 */
public final class CalledClassesByClassLoaderInYoungProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {
	
	/**
	 * Creates a provider for summarizing the statistical data of the called classes by
	 * class loaders.
	 * 
	 * @param resourceName
	 *            the base resource for this provider
	 */
	public CalledClassesByClassLoaderInYoungProvider(ResourceName resourceName) {
		// Uses the same generation-wide dump spec as the sibling providers. The young generation
		// shows only in the statistic name.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "By Class Loader"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpSpec(resourceName));
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int,
	 *      int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// The entry mapping belongs with the dump spec set in the constructor, so columns and
		// cells stay aligned.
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
		// Drops the provider element and appends the young generation statistic element. Example:
		// parent/provider becomes parent/young-generation statistic.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByYoungGenerationStatistic());
	}
}
