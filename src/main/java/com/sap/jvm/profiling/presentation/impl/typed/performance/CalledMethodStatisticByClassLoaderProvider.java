/*
 * Shows a flat table of time per class loader, summed over the methods that each loader defines.
 * Column 0 holds the loader key, and columns from 1 on are self/total values fetched through
 * ProviderUtils at index minus one. The statistic to load is named by replacing the last element
 * of this provider's resource name with a CreateCalledMethodStatisticByClassLoader, which takes no
 * arguments.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassLoaderProvider extends PerformanceHotspotTableProvider<CalledMethodStatisticByClassLoader> {

	public CalledMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
		// Passes a plural description, "methods of this class loader", with two true flags,
		// because each row sums many methods.
		super(resourceName, I18n._t(TextType.XTBS, "Class Loaders"),
				"types/class_loader.gif",
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity (plural), ex: total time {0} were running", "methods of this class loader"), true, true)
					.prepend(I18n._t(TextType.XCOL, "Class loader"),
							 I18n._t(TextType.XTOL, "The class loader"),
							 1, true, 
							 NormalClassLoader.class, "class_loader", true, true));
	}

	@Override
	public ProviderEntry getEntry(int element, int columnIndex) {
		// Column 0 wraps the row key in a NormalClassLoader. Column 3 of a row reads value column
		// 2.
		if(columnIndex == 0)
			return new NormalClassLoader(statistic.getKey(element));
		
		return ProviderUtils.getEntry(
				element, 
				columnIndex - 1, 
				(SelfAndTotalValueStatistic)statistic, 
				this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Keeps the key column at index 0 and shifts every other index down by one, the same as
		// getEntry.
		if(columnIndex == 0)
			return ((CalledMethodStatisticByClassLoader)statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(
					(SelfAndTotalValueStatistic)statistic, 
					columnIndex - 1);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Only the last name element is replaced, so the statistic shares the provider name's
		// prefix.
		return getResourceName().stripLastElement().addElement(new CreateCalledMethodStatisticByClassLoader());
	}

}
