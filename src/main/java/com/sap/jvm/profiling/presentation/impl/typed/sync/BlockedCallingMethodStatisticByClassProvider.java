/*
 * Shows a blocked-synchronization statistic grouped by class as a flat table: the class name
 * first, then the self/total value columns supplied by ProviderUtils. getEntry and getColumn read
 * index 0 from the statistic's key and key column. They delegate every other index to
 * ProviderUtils after subtracting one. getStatisticName points the base class at the statistic
 * created for this grouping, next to this provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCallingMethodStatisticByClassProvider
		extends SynchronizationTableProvider<BlockedCallingMethodStatisticByClass>
{
	public BlockedCallingMethodStatisticByClassProvider(ResourceName name)
	{
		// This uses the same spec arguments as the class-loader and package variants (true,
		// SUM_NONE), with a prepended "Class" column at index 0.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Classes"),
				"views/class_statistic.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "a method of this class"),
						true,
						SumBehavior.SUM_NONE).prepend(I18n._t(I18n.TextType.XCOL, "Class"), I18n._t(I18n.TextType.XTOL, "The class name"), 41, NormalClass.class, "class_name"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			// Each row's key is shown through NormalClass.
			return new NormalClass(this.statistic.getKey(entryId));
		}

		// Table column 2 maps to value column 1; index 0 never reaches this call.
		return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if (columnIndex == 0)
		{
			return this.statistic.getKeyColumn();
		}
		// Uses the same offset as getEntry, so values and their columns stay aligned.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)this.statistic);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Derives the statistic resource by replacing this provider's last name element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingMethodStatisticByClass());
	}
}
