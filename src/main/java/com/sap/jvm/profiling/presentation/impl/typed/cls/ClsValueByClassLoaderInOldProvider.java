/*
 * Supplies a class-loader table limited to the old generation. The constructor hands a localized
 * title, an icon and a column spec from ProviderUtils to ClsTableProvider. getStatisticName
 * chooses the statistic that fills the table, and getEntry builds each cell from it through
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByClassLoaderInOldProvider extends ClsTableProvider<ClsClassLoaderStatistic> {

	public ClsValueByClassLoaderInOldProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Class Loader"), "views/class_statistic_by_class_loader.gif",
				ProviderUtils.getClassStatisticDumpByClassLoaderInGenerationSpec(resourceName));
		// This runs after super, so the column spec has already been stored and getColumnSpec can
		// reach it.
		getColumnSpec().setCompareKeyColumns(0);
	}

	public ProviderEntry getEntry(int index, int columnIndex) {
		return ProviderUtils.getClassLoaderEntryProvider(statistic, index, columnIndex);
	}

	@Override
	public Column getColumn(int index) {
		return null;
	}

	@Override
	protected ResourceName getStatisticName() {
		// The last element of this view's resource name is replaced by the old-generation
		// class-loader statistic element, so that statistic is found beside the view's own
		// resource.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic());
	}
}
