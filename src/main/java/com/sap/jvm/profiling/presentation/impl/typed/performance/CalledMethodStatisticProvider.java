/*
 * Shows a flat table of self and total time per method. The method name is column 0. Every later
 * column, less one, is read through ProviderUtils from the statistic. The statistic to load is
 * named by replacing the last element of this provider's resource name with a
 * CreateCalledMethodStatistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticProvider extends PerformanceHotspotTableProvider<CalledMethodStatistic> {

	public CalledMethodStatisticProvider(ResourceName p_resourceName) {
		// The method column prepended here becomes index 0. The flags false then true match the
		// flat component table.
		super(p_resourceName, I18n._t(TextType.XTBS, "Methods (Flat)"),
				"views/method_statistic_called.png",
				ProviderUtils.getSelfAndTotalSpec(
						p_resourceName, 
						__("Entity, ex: total time {0} was running", "this method"), false, true)
					.prepend(I18n._t(TextType.XCOL, "Method"),
							 I18n._t(TextType.XTOL, "The method name"),
							 1, true, NormalMethod.class, "method", true, true));
	}

	@Override
	public ProviderEntry getEntry(int element, int columnIndex) {
		// Column 0 wraps the row key in a NormalMethod. Column 1 becomes value column 0.
		if(columnIndex == 0) {
			return new NormalMethod(statistic.getKey(element));
		}
		return ProviderUtils.getEntry(
				element, 
				columnIndex - 1, 
				(SelfAndTotalValueStatistic)statistic,
				this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Index 0 is the statistic's key column, and index N maps to value column N-1.
		if(columnIndex == 0) 
			return ((CalledMethodStatistic)statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(
				(SelfAndTotalValueStatistic)statistic,
				columnIndex - 1); 
	}

	@Override
	protected ResourceName getStatisticName() {
		// Keeps every earlier element of the provider name and swaps only the last.
		return getResourceName().stripLastElement().addElement(new CreateCalledMethodStatistic());
	}

}
