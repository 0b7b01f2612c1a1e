/*
 * Shows a blocked-synchronization statistic keyed by thread name alone as a table: the name at
 * index 0, then the self/total value columns from ProviderUtils. getEntry and getColumn share that
 * layout and shift every index above 0 down by one before delegating. getStatisticName points the
 * base class at the matching statistic resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledThreadNameStatisticProvider extends SynchronizationTableProvider<BlockedCalledThreadNameStatistic>
{
	public BlockedCalledThreadNameStatisticProvider(ResourceName name)
	{
		// A single prepend puts the "Name" column at index 0, ahead of the value columns the spec
		// already holds.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Threads By Name"),
				"views/thread_statistic.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "this thread"),
						false,
						SumBehavior.SUM_SELF)
				.prepend(I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"), 41, NormalThreadName.class, "thread_name"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			// The key here is passed to NormalThreadName directly, since this statistic has no
			// separate id part in its key.
			return new NormalThreadName(statistic.getKey(entryId));
		}

		// Table column 1 maps to value column 0, so table column 2 reads value column 1.
		return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if (columnIndex == 0)
		{
			// The statistic's own key column backs index 0, so no cast is needed, unlike the
			// id-and-name variant.
			return statistic.getKeyColumn();
		}

		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Resolves as a sibling of this provider's resource, under the same parent element.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledThreadNameStatistic());
	}

}
