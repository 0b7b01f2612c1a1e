/*
 * Shows blocked-time statistics grouped by component as a flat table, limited by the method
 * filters carried in the provider's resource name. The constructor builds the blocked column spec
 * and prepends a key column, so column 0 shows the component and every later index is shifted down
 * by one before ProviderUtils sees it. getStatisticName swaps the last resource name element for
 * the snapshot-level element that carries the same filters.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledFilterStatisticProvider extends SynchronizationTableProvider<BlockedCalledFilterStatistic>
{

	public BlockedCalledFilterStatisticProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Components (Flat)"), "views/filter_statistic.gif", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this component"), true, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Component"), I18n._t(I18n.TextType.XTOL, "The name of the component"), 41, NormalFilterEntity.class, "component_name"));
	}

	/**
	 * Column 0 wraps the row key in a NormalFilterEntity; a request for column 3 reaches
	 * ProviderUtils as column 2 of the blocked spec.
	 */
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalFilterEntity(statistic.getKey(entryId));
		}
		
		return ProviderUtils.getEntry(entryId, column -1, statistic, this);
	}

	public Column getColumn(int columnIndex) 
	{		
		if (columnIndex == 0)
		{
			return statistic.getKeyColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 1, statistic);
	}

	protected ResourceName getStatisticName() 
	{
		// The cast throws ClassCastException unless this provider's resource name ends with the
		// presentation-level create element.
		Elements.CreateBlockedCalledFilterStatisticProvider lastElement = (Elements.CreateBlockedCalledFilterStatisticProvider) getResourceName().getLastElement();
		MethodFilter[] filters = lastElement.getFilters();
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockedCalledFilterStatistic(filters));
	}

}
