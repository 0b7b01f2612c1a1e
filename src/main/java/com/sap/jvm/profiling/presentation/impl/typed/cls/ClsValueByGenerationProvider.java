/*
 * Supplies a by-class-loader table whose cells come from
 * ProviderUtils.getByGenerationEntryProvider, shown under the same title and icon as the
 * class-loader views. The column spec is built by ProviderUtils, and getColumn yields null for
 * every index.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByGenerationProvider extends ClsTableProvider<ClsClassLoaderStatistic> {

	public ClsValueByGenerationProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Class Loader"), "views/class_statistic_by_class_loader.gif",
				ProviderUtils.getClassStatisticDumpByClassLoaderSpec(resourceName));
		// The spec stored by super is adjusted here, so this call has to follow the super call.
		getColumnSpec().setCompareKeyColumns(0);
	}

	public ProviderEntry getEntry(int index, int columnIndex) {
		return ProviderUtils.getByGenerationEntryProvider(statistic, index, columnIndex);
	}

	@Override
	public Column getColumn(int index) {
		return null;
	}

	@Override
	protected ResourceName getStatisticName() {
		// The last element of the name is replaced by the by-class-loader statistic element.
		return getResourceName().stripLastElement()
				.addElement(new Elements.CreateClassStatisticByClassLoaderStatistic());
	}
}
