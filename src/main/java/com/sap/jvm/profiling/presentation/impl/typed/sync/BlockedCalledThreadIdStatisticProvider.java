/*
 * Shows a blocked-synchronization statistic keyed by thread as a table whose first two columns are
 * the thread id and thread name, followed by the self/total value columns built by ProviderUtils.
 * getEntry and getColumn use the same index scheme. Indices 0 and 1 are answered from the
 * statistic's composite key, and every higher index is shifted down by two before delegating to
 * ProviderUtils. getStatisticName tells the base class which statistic resource to use, derived
 * from this provider's own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledThreadIdStatisticProvider extends SynchronizationTableProvider<BlockedCalledThreadIdStatistic>
{
	public BlockedCalledThreadIdStatisticProvider(ResourceName name)
	{
		// The spec from getBlockedSelfAndTotalSpec carries only the value columns. The "Name"
		// column is prepended first and "ID" last, so "ID" lands at index 0 and "Name" at index 1,
		// matching the branches in getEntry and getColumn; swapping the two calls would break that
		// match.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Threads By ID"),
				"views/thread_statistic.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "this thread"),
						false,
						SumBehavior.SUM_SELF)
				.prepend(I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"), 9, NormalThreadName.class, "thread_name")
				.prepend(I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "The thread id"), 8225, NormalThreadId.class, "thread_id"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalThreadId(statistic.getKey(entryId).getId());
		}
		if (column == 1)
		{
			return new NormalThreadName(statistic.getKey(entryId).getUTFName());
		}

		// The value columns start at table index 2, so, for example, table column 3 becomes value
		// column 1 of the self/total statistic.
		return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic)statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if (columnIndex == 0)
		{
			// The cast requires the key column to be a ThreadIdAndNameColumn; any other key column
			// type makes this throw ClassCastException.
			return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
		}
		if (columnIndex == 1)
		{
			return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
		}

		return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic)statistic);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Swaps the last element of this provider's name for the element that creates the
		// blocked-called-thread-id statistic, so both resolve under the same parent.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledThreadIdStatistic());
	}
}
