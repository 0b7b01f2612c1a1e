/*
 * Supplies the per-class table for the young generation. It uses the same column spec and entry
 * builder in ProviderUtils as the old and perm tables, and differs from them only in title, icon
 * and the statistic element named in getStatisticName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByYoungGenerationProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {

	public ClsValueByYoungGenerationProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Young Generation"), "views/classstatistic_young.png",
				ProviderUtils.getClassStatisticDumpInGenerationSpec(resourceName));
		// This is set after super has stored the spec, with 1 matching the other per-class
		// generation tables.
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
		// The last element is replaced by the young-generation class statistic element.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateClassStatisticByYoungGenerationStatistic());
	}
}
