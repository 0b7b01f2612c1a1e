/*
 * Presents IO operations grouped flat by component, where the components come from method filters
 * carried in the provider's resource name. The table's first column is the component entity, and
 * the self-and-total value columns follow it. getEntry and getColumn answer column 0 from the key
 * and pass later columns to ProviderUtils with their index reduced by one. getStatisticName reads
 * the filters from the last element of the resource name and builds the name of the matching
 * snapshot statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides a filter statistic for the IO operations
 */
public final class CalledFilterStatisticProvider extends IOTableProvider<CalledFilterStatistic> {

	public CalledFilterStatisticProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Components (Flat)"),
		                "views/filter_statistic.gif",
		                ProviderUtils.getSelfAndTotalSpec(name, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this filter"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Component"), I18n._t(I18n.TextType.XTOL, "The component name"), 73, NormalFilterEntity.class, "component_name"));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended component column. Other columns are shifted by one into the
		// self-and-total spec.
		if (column == 0) {
			return new NormalFilterEntity(statistic.getKey(entryId));
		}
		return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		}
		// Uses the same offset as getEntry.
		return ProviderUtils.getColumn(columnIndex - 1, statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// This cast requires the resource name to end in the presentation-side
		// CreateCalledFilterStatisticProvider element. Any other last element throws
		// ClassCastException.
		final Elements.CreateCalledFilterStatisticProvider lastElement = (Elements.CreateCalledFilterStatisticProvider) getResourceName().getLastElement();
		final MethodFilter[] filters = lastElement.getFilters();
		// The filters read from the provider element go into the snapshot-side element that
		// replaces it. The two Elements classes share a simple name, so the snapshot one is fully
		// qualified.
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCalledFilterStatistic(filters));
	}

}
