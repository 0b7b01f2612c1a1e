/*
 * Shows blocking statistics grouped by thread as a table whose first two columns are the thread id
 * and name. Both come from the same row key. The remaining columns come from the shared blocking
 * time and count spec, and getEntry and getColumn delegate them to ProviderUtils with the index
 * shifted by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Table provider which displays the blocking threads statistic by thread id.
 *
 */
public final class BlockingThreadIdStatisticProvider extends SynchronizationTableProvider<BlockingThreadIdStatistic> {
	
	public BlockingThreadIdStatisticProvider(ResourceName coordinate) {
		// Each prepend adds a column in front of the others. The later ID column therefore comes
		// first, giving the order ID, Name, Blocking Time, Blocking Count.
		super(coordinate,
				I18n._t(I18n.TextType.XTBS, "Blocking Threads By ID"),
				"views/thread_statistic.gif",
				ProviderUtils.getBlockingTimeAndCountSpec(
                        coordinate,
                        I18n._t(I18n.TextType.XTOL, "The total time this thread was blocking another thread"),
                        I18n._t(I18n.TextType.XTOL, "The number of times this thread was blocking another thread"))
                        .prepend(I18n._t(I18n.TextType.XCOL, "Name"),
                                 I18n._t(I18n.TextType.XTOL, "The name of the thread"),
                                 9,
                                 NormalThreadName.class,
                                 "thread_name")
                        .prepend(I18n._t(I18n.TextType.XCOL, "ID"),
                                 I18n._t(I18n.TextType.XTOL, "The thread id"),
                                 8225,
                                 NormalThreadId.class,
                                 "thread_id"));
	}

	@Override
	public ProviderEntry getEntry(int rowIndex, int colIndex) {
		if (colIndex == 0) {
			// A single key per row carries both the id shown here and the name shown in column 1.
			return new NormalThreadId(statistic.getKey(rowIndex).getId());
		} else if (colIndex == 1) {
			return new NormalThreadName(statistic.getKey(rowIndex).getUTFName());
		} else {
			// Subtracting two skips the id and name columns, e.g. colIndex 3 becomes helper column
			// 1.
			return ProviderUtils.getEntry(rowIndex, colIndex - 2, statistic, this);
		}
	}
	
	@Override
	public Column getColumn(int index) {
	  if (index == 0) {
	    // The key column is split into separate id and name columns, so each key column can be
	    // addressed on its own.
	    return statistic.getKeyColumn().getIdColumn();
	  } else if (index == 1) {
	    return statistic.getKeyColumn().getNameColumn();
	  } else {
	    return ProviderUtils.getColumn(index - 2, statistic);
	  }
	}
	
	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingThreadIdStatistic());
	}
}
