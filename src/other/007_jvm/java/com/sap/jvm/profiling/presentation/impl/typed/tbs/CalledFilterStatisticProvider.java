/*
 * Shows a flat table of time statistics per component by wrapping a CalledFilterStatistic in the
 * table-provider base. The constructor builds the column spec from the self-and-total columns plus
 * one component column prepended in front of them. Because of that extra column, getEntry and
 * getColumn shift every later index down by one before reading the statistic. getStatisticName
 * finds the backing statistic by changing the last element of this provider's resource name and
 * carrying its method filters across.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider extends
		PerformanceHotspotTableProvider<CalledFilterStatistic> {
	public CalledFilterStatisticProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Components (Flat)"),
				"views/filter_statistic.gif",
				ProviderUtils
						.getSelfAndTotalSpec(
								resourceName,
								I18n.__(
										"Entity, ex: total time {0} was running",
										"this component"), false, true)
						.prepend(I18n._t(I18n.TextType.XCOL, "Component"),
							I18n._t(I18n.TextType.XTOL, "The component name"), 1, true,
							NormalFilterEntity.class, "component_name", true,
							true));
	}

	@Override
	public ProviderEntry getEntry(int row, int column) {
	    // Column 0 is the prepended component column, built from the row's key. Every other index
	    // is shifted down by one, so visible column 3 reads statistic column 2.
	    if (column == 0) {
	        return new NormalFilterEntity(statistic.getKey(row));
	    } else {
	        return ProviderUtils.getEntry(row, column - 1, statistic, this);
	    }
	}

    @Override
    public Column getColumn(int column) {
        // Uses the same index mapping as getEntry, so entries and column metadata stay aligned.
        if (column == 0) {
            return statistic.getKeyColumn();
        } else {
            return ProviderUtils.getColumn(statistic, column - 1);
        }
    }

    @Override
    protected ResourceName getStatisticName() {
        // The cast requires the last element of the resource name to be a
        // CreateCalledFilterStatisticProvider; any other element type throws ClassCastException.
        Elements.CreateCalledFilterStatisticProvider provider =
                (Elements.CreateCalledFilterStatisticProvider) getResourceName().getLastElement();
        MethodFilter[] filters = provider.getFilters();
        // Keeps the rest of the name path and swaps only the last element for the snapshot-side
        // element, built from the same filters.
        return getResourceName().stripLastElement().addElement(
                new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCalledFilterStatistic(filters));
    }
}
