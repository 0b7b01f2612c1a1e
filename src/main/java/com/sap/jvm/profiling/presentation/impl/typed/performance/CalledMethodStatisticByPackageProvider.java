/*
 * Shows a flat table of time per package, summed over the methods in each package. Column 0 is the
 * package key. Every other column, less one, goes to ProviderUtils for the self/total values. The
 * statistic to load is named by replacing the last element of this provider's resource name with a
 * CreateCalledMethodStatisticByPackage.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByPackageProvider	extends
		PerformanceHotspotTableProvider<CalledMethodStatisticByPackage> {

	public CalledMethodStatisticByPackageProvider(ResourceName resourceName) {
		// The package column prepended here becomes index 0. Because a row sums many methods, the
		// description is plural and both flags are true.
		super(resourceName, I18n._t(TextType.XTBS, "Packages (Flat)"),
				"types/package.gif",
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity (plural), ex: total time {0} were running", "methods of this package"), true, true)
					.prepend(I18n._t(TextType.XCOL, "Package"),
							 I18n._t(TextType.XTOL, "The package"),
							 1, true, 
							 NormalPackage.class, "package", true, true));
	}

	@Override
	public ProviderEntry getEntry(int element, int p_columnIndex) {
		// For column 0 the row key is wrapped in a NormalPackage. Column 2 becomes value column 1.
		if(p_columnIndex == 0)
			return new NormalPackage(statistic.getKey(element));
		
		return ProviderUtils.getEntry(
				element,
				p_columnIndex - 1, 
				(SelfAndTotalValueStatistic)statistic,
				this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Uses the same mapping as getEntry: the key column at 0, then value column N-1.
		if(columnIndex == 0)
			return ((CalledMethodStatisticByPackage)statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(
					(SelfAndTotalValueStatistic)statistic,
					columnIndex - 1);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Swaps only the last element of the provider name.
		return getResourceName().stripLastElement().addElement(new CreateCalledMethodStatisticByPackage());
	}

}
