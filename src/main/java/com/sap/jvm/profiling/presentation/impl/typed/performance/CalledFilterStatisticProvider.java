/*
 * Shows a flat table of self and total time for each component (a FilterEntity key) in a
 * performance statistic. The constructor puts one component-name column in front of the self/total
 * value columns built by ProviderUtils. So getEntry and getColumn treat index 0 as the key and
 * hand every other index, less one, to ProviderUtils. getStatisticName decides which statistic to
 * load by rewriting this provider's own resource name, reusing the method filters stored in its
 * last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledFilterStatisticProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.performance.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider extends PerformanceHotspotTableProvider<CalledFilterStatistic> {

	/**
	 * The prepended component column becomes index 0, so the value columns from
	 * getSelfAndTotalSpec start at index 1.
	 */
	public CalledFilterStatisticProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(TextType.XTBS, "Components (Flat)"),
				"views/filter_statistic.gif",
				
				ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: total time {0} was running", "this component"), false, true)
					.prepend(I18n._t(TextType.XCOL, "Component"), I18n._t(TextType.XTOL, "The component name"), 1, true, NormalFilterEntity.class, "component_name", true, true));
	}

	@Override
	public ProviderEntry getEntry(int element, int columnIndex) {
		// Column 0 wraps the row key in a NormalFilterEntity. For row 3, column 2, value column 1
		// of row 3 is read through ProviderUtils.
		if(columnIndex == 0) {
			return new NormalFilterEntity(statistic.getKey(element));
		}
		return ProviderUtils.getEntry(
				element,
				columnIndex - 1,
				(SelfAndTotalValueStatistic)statistic,
				this);						
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Uses the same offset as getEntry: index 0 is the statistic's key column, and index N
		// maps to value column N-1.
		if(columnIndex == 0)
			return ((CalledFilterStatistic)statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(
					(SelfAndTotalValueStatistic)statistic,
					columnIndex - 1);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The cast requires the last element of this provider's name to be a
		// CreateCalledFilterStatisticProvider; any other element throws ClassCastException.
		CreateCalledFilterStatisticProvider provider = (CreateCalledFilterStatisticProvider)getResourceName().getLastElement();
		MethodFilter[] filters = provider.getFilters();
		// Swaps that last element for a CreateCalledFilterStatistic with the same filters, so the
		// statistic name keeps every earlier element of the provider name.
		return getResourceName().stripLastElement().addElement(new CreateCalledFilterStatistic(filters));
	}	
}
