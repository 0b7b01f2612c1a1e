/*
 * Shows blocked-time statistics per blocked method as a flat table, with the method as the
 * prepended column 0 wrapped in a NormalMethod. Every later column index is reduced by one before
 * ProviderUtils reads the inherited statistic. getColumn applies the same shift, so both lookups
 * agree on what an index means.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledMethodStatisticProvider extends SynchronizationTableProvider<BlockedCalledMethodStatistic>
{

	public BlockedCalledMethodStatisticProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Methods (Flat)"), "views/method_statistic_called.png", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this method"), true, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 41, NormalMethod.class, "method"));
	}

	/**
	 * entryId indexes rows of the statistic; for example, column 1 becomes column 0 of the blocked
	 * spec.
	 */
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalMethod(statistic.getKey(entryId));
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
		// The statistic is named by swapping only the last element of this provider's name for the
		// per-method snapshot element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatistic());
	}

}
