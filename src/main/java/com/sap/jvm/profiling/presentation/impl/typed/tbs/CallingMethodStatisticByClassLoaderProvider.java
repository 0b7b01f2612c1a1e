/*
 * Backs a flat table that groups values by class loader. The constructor prepends a class loader
 * column to a ProviderUtils spec built with SumBehavior.SUM_NONE. getEntry and getColumn map
 * column 0 to the key and shift the rest down by one, and getStatisticName names the
 * CallingMethodStatisticByClassLoader resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByClassLoader>{
	
	/**
	 * The spec uses plural wording and passes true for both flags, unlike the called-method
	 * providers in this package.
	 */
	public CallingMethodStatisticByClassLoaderProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Class Loaders"),
			"types/class_loader.gif",
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity (plural), ex: total time {0} were running", "methods of this class loader"), true, true, SumBehavior.SUM_NONE).
		    	prepend(I18n._t(TextType.XCOL, "Class Loader"), I18n._t(TextType.XTOL, "The class loader"), 73, NormalClassLoader.class, "class_loader")
		    );
    }

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0){
			// Column 0 wraps the row key in a NormalClassLoader; view column 1 becomes
			// ProviderUtils column 0.
			return new NormalClassLoader(this.statistic.getKey(entryId));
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
		// The statistic name is this provider's name with its last element swapped for the
		// by-class-loader create element.
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCallingMethodStatisticByClassLoader());
	}
}
