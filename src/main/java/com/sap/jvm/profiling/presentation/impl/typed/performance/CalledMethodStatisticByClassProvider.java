/*
 * Shows a flat table of time per class, with two leading columns: an unlabeled class-type icon
 * column and the class name. getEntry and getColumn take index 0 as the type, index 1 as the
 * class, and hand every higher index, less two, to ProviderUtils for the self/total values. The
 * statistic to load is named by replacing the last element of this provider's resource name with a
 * CreateCalledMethodStatisticByClass.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassProvider
		extends
		PerformanceHotspotTableProvider<CalledMethodStatisticByClass> {

	public CalledMethodStatisticByClassProvider(ResourceName resourceName) {
		// The second prepend sits in front of the class column, which is why getEntry reads index
		// 0 as the type and index 1 as the class. The type column has an empty header and its
		// flags are false.
		super(resourceName, I18n._t(TextType.XTBS, "Classes"),
				"views/class_statistic.gif",
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity (plural), ex: total time {0} were running", "methods of this class"), true, true)
					.prepend(I18n._t(TextType.XCOL, "Class"),
						     I18n._t(TextType.XTOL, "The class name"),
						     1, true,
							 NormalClass.class, "class_name", true, true)
					.prepend("", 
							 I18n._t(TextType.XTOL, "The type of the class"),
							 1, false, NormalClassType.class, "class_type", false, false));
	}

	@Override
	public ProviderEntry getEntry(int element, int columnIndex) {
		// The class type is not stored in the statistic. Each call works it out from the row's
		// class key with determineClassType.
		if(columnIndex == 0)
			return new NormalClassType(NormalClassType.ClassType.determineClassType(statistic.getKey(element)));
		else if(columnIndex == 1)
			return new NormalClass(statistic.getKey(element));
		
		// With two leading columns, column 4 reads value column 2.
		return ProviderUtils.getEntry(
				element,
				columnIndex - 2, 
				(SelfAndTotalValueStatistic)statistic,
				this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		// The type column has no Column backing it in the statistic, so null is returned for index
		// 0. Index 1 is the statistic's key column.
		if(columnIndex == 0)
			return null;
		else if(columnIndex == 1)
			return ((CalledMethodStatisticByClass)statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(
					(SelfAndTotalValueStatistic)statistic,
					columnIndex - 2);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Keeps every element of the provider name except the last.
		return getResourceName().stripLastElement().addElement(new CreateCalledMethodStatisticByClass());
	}

}
