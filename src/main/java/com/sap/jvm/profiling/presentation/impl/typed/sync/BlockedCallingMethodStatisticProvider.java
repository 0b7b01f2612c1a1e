/*
 * Shows blocked calling methods as a flat table, with the method in the first column and the
 * blocked self and total values after it. The constructor fixes that layout, getEntry and
 * getColumn map table indexes onto it, and getStatisticName names the statistic to read.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCallingMethodStatisticProvider extends SynchronizationTableProvider<BlockedCallingMethodStatistic>
{
	public BlockedCallingMethodStatisticProvider(ResourceName name)
	{
		// Prepending Method puts it at index 0, ahead of all value columns; getEntry and getColumn
		// rely on that.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Calling Methods (Flat)"),
				"views/method_statistic_calling.png",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "this method"),
						true,
						SumBehavior.SUM_NONE)
				.prepend(I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 41, NormalMethod.class, "method"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalMethod(this.statistic.getKey(entryId));
		}

		// Method takes one column, so table column 2 reads spec column 1.
		return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if (columnIndex == 0)
		{
			return this.statistic.getKeyColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)this.statistic);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Swaps the last element of this provider's resource name for the create element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingMethodStatistic());
	}
}
