/*
 * Shows blocking statistics grouped by thread name as a table whose first column is the thread
 * name and whose remaining columns come from the shared blocking time and count spec. Entries and
 * columns after the name are delegated to ProviderUtils with the index shifted by one. The
 * statistic is looked up beside this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Table provider which displays the blocking threads statistic by thread name.
 * 
 */
public final class BlockingThreadNameStatisticProvider extends SynchronizationTableProvider<BlockingThreadNameStatistic> {
	
	public BlockingThreadNameStatisticProvider(ResourceName coordinate) {
		// The name column is prepended, so the table order is Name, Blocking Time, Blocking Count,
		// which matches the index mapping in getEntry and getColumn.
		super(coordinate,
				I18n._t(I18n.TextType.XTBS, "Blocking Threads By Name"),
				"views/thread_statistic.gif",
				ProviderUtils.getBlockingTimeAndCountSpec(
                        coordinate,
                        I18n._t(I18n.TextType.XTOL, "The total time this thread was blocking another thread"),
                        I18n._t(I18n.TextType.XTOL, "The number of times this thread was blocking another thread"))
                        .prepend(I18n._t(I18n.TextType.XCOL, "Name"),
                                 I18n._t(I18n.TextType.XTOL, "The name of the thread"),
                                 41,
                                 NormalThreadName.class,
                                 "thread_name"));
	}

	@Override
	public ProviderEntry getEntry(int rowIndex, int colIndex) {
		if (colIndex == 0) {
			return new NormalThreadName(statistic.getKey(rowIndex));
		} else {
			// Subtracting one maps provider columns onto the helper's own numbering, e.g. colIndex
			// 2 becomes helper column 1.
			return ProviderUtils.getEntry(rowIndex, colIndex - 1, statistic, this);
		}
	}
	
	@Override
	public Column getColumn(int index) {
	  if (index == 0) {
	    return statistic.getKeyColumn();
	  } else {
	    return ProviderUtils.getColumn(index - 1, statistic);
	  }
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// The statistic's name is this provider's name with its last element replaced, so both sit
		// under the same parent.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingThreadNameStatistic());
	}
}
