/*
 * Supplies the per-class table for the perm generation, or for metaspace when the session's system
 * info reports one. Entries come from ProviderUtils.getEntryClassStatisticDumpSpec, and the column
 * spec is shared with the young and old tables.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByPermGenerationProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {

	public ClsValueByPermGenerationProvider(ResourceName resourceName) {
		// The title is chosen once at construction: "Metaspace" when hasMetaspace is true,
		// otherwise "Perm Generation". The icon and statistic are the same in both cases.
		super(resourceName, resourceName.getSession().getSystemInfo().hasMetaspace() ? I18n._t(
				I18n.TextType.XTBS, "Metaspace") : I18n._t(I18n.TextType.XTBS, "Perm Generation"),
				"views/classstatistic_perm.png", ProviderUtils.getClassStatisticDumpInGenerationSpec(resourceName));
		getColumnSpec().setCompareKeyColumns(1);
	}

	public ProviderEntry getEntry(int index, int columnIndex) {
		return ProviderUtils.getEntryClassStatisticDumpSpec(statistic, index, columnIndex);
	}

	@Override
	public Column getColumn(int index) {
		return null;
	}

	@Override
	protected ResourceName getStatisticName() {
		// The view's last name element is swapped for the perm-generation class statistic element.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByPermGenerationStatistic());
	}
}
