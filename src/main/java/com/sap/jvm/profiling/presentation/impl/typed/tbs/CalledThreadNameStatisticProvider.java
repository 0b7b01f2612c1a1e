/*
 * Backs a flat table of thread names with self and total values. The constructor prepends a name
 * column to the ProviderUtils spec. getEntry and getColumn map column 0 to the key and shift the
 * rest down by one, and getStatisticName names the CalledThreadNameStatistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadNameStatistic>{
	
	public CalledThreadNameStatisticProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Threads by Name"),
			"views/thread_statistic.gif",
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false, SumBehavior.SUM_SELF).
		    	prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "The name of the thread"), 73, NormalThreadName.class, "thread_name")
		    );
    }

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0){
			// Column 0 wraps the row key directly in a NormalThreadName; view column 2, for
			// example, becomes ProviderUtils column 1.
			return new NormalThreadName(this.statistic.getKey(entryId));
		}
		else{
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if(columnIndex == 0){
			return ((CalledThreadNameStatistic) statistic).getKeyColumn();
		}
		else{
			return ProviderUtils.getColumn(statistic, columnIndex-1);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Swaps the provider's last name element for the statistic's create element, so both
		// resources share the same parent path.
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCalledThreadNameStatistic());
	}
}
