/*
 * Backs a flat table that groups values by class. The constructor prepends a class name column to
 * a plural-worded ProviderUtils spec using SumBehavior.SUM_NONE. getEntry and getColumn map column
 * 0 to the row key and offset the rest by one, and getStatisticName names the
 * CallingMethodStatisticByClass resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByClass>{
	
	public CallingMethodStatisticByClassProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Classes"),
			"views/class_statistic.gif",
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity (plural), ex: total time {0} were running", "methods of this class"), true, true, SumBehavior.SUM_NONE).
		    	prepend(I18n._t(TextType.XCOL, "Class"), I18n._t(TextType.XTOL, "The class name"), 73, NormalClass.class, "class_name")
		    );
    }

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0){
			// Column 0 wraps the key in a NormalClass; other view columns are shifted down by one,
			// so column 2 reads ProviderUtils column 1.
			return new NormalClass(this.statistic.getKey(entryId));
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
			return ProviderUtils.getColumn(statistic, columnIndex - 1);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Derived from this provider's name by replacing its last element, so both resources share
		// a parent path.
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCallingMethodStatisticByClass());
	}
}
