/*
 * Backs a flat table of methods with self and total values. The constructor prepends a method
 * column to the spec from ProviderUtils. getEntry and getColumn map view columns onto that layout,
 * and getStatisticName names the CalledMethodStatistic the base class reads.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticProvider extends PerformanceHotspotTableProvider<CalledMethodStatistic>{
	
	public CalledMethodStatisticProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Methods (Flat)"),
			"views/method_statistic_called.png",
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this method"), false, true, SumBehavior.SUM_SELF).
		    	prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 73, NormalMethod.class, "method")
		    );
    }

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		// Column 0 is the prepended method column. Later indexes shift down by one for
		// ProviderUtils, so view column 3 reads its column 2.
		if(column == 0){
			return new NormalMethod(this.statistic.getKey(entryId));
		}
		else{
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if(columnIndex == 0){
			return statistic.getKeyColumn();
		}
		else{
			return ProviderUtils.getColumn(statistic, columnIndex-1);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces this provider's last name element with the statistic's create element, so the
		// statistic is addressed as a sibling resource under the same parent path.
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCalledMethodStatistic());
	}
}
