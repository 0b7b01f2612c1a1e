/*
 * Supplies the "By Class Loader" table for the old-generation class statistic. The constructor
 * takes its title, icon key and column layout from the resource name, and the snapshot lookup is
 * inherited from ClsTableProvider. Cells are built by ProviderUtils from the inherited statistic
 * field.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledClassesByClassLoaderInOldProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {
	/**
	 * Creates a provider based on a given resource name
	 * 
	 * @param resourceName
	 *            the resource name to base on
	 */
	public CalledClassesByClassLoaderInOldProvider(ResourceName resourceName) {
		// The column layout comes from the same ProviderUtils spec the other called-classes
		// providers use, so the tables line up column for column.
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
		// Every cell is delegated, passing the row and column through unchanged.
		return ProviderUtils.getEntryClassStatisticDumpSpec(statistic, row, column);
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getColumn(int
	 *      )
	 */
	@Override
	public Column getColumn(int index) {
		// No Column object is offered for any index.
		return null;
	}

	/**
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getStatisticName
	 * ()
	 */
	@Override
	protected ResourceName getStatisticName() {
		// The statistic resource is a sibling of this provider's resource: the last name element
		// is replaced by the old-generation statistic element.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByOldGenerationStatistic());
	}
}
