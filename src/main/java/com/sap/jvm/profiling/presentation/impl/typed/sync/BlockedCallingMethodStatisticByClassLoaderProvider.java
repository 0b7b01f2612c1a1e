/*
 * Shows a blocked-synchronization statistic grouped by class loader as a flat table: the loader at
 * index 0, then the self/total value columns built by ProviderUtils. getEntry and getColumn both
 * answer index 0 from the statistic's key and key column. They pass every other index, minus one,
 * to ProviderUtils. getStatisticName derives the statistic resource from this provider's name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCallingMethodStatisticByClassLoaderProvider
		extends SynchronizationTableProvider<BlockedCallingMethodStatisticByClassLoader>
{
	public BlockedCallingMethodStatisticByClassLoaderProvider(ResourceName name)
	{
		// The thread-keyed providers pass false and SumBehavior.SUM_SELF here; this one passes
		// true and SumBehavior.SUM_NONE. The "Loader" column is prepended to sit at index 0.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Class Loaders"),
				"types/class_loader.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "a method loaded by this class loader"),
						true,
						SumBehavior.SUM_NONE).
						prepend(I18n._t(I18n.TextType.XCOL, "Loader"), I18n._t(I18n.TextType.XTOL, "The class loader"), 41, NormalClassLoader.class, "class_loader"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			// Each row's key is wrapped in NormalClassLoader for display in the first column.
			return new NormalClassLoader(this.statistic.getKey(entryId));
		}

		// Index 1 of the table becomes value column 0, so, for example, table column 4 reads value
		// column 3.
		return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if (columnIndex == 0)
		{
			return this.statistic.getKeyColumn();
		}
		// Uses the same one-step shift as getEntry, so an entry and its column always refer to the
		// same value column.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)this.statistic);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Swaps the last name element for the one that creates the by-class-loader statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingMethodStatisticByClassLoader());
	}
}
