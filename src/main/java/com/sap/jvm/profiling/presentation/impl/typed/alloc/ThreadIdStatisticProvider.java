/*
 * Presents per-thread allocation counts as a table keyed by thread ID, with the thread name beside
 * it and the byte and object columns from ProviderUtils after both. The constructor's column spec,
 * getEntry and getColumn all share one index layout: 0 is the ID, 1 the name, and 2 onward map to
 * ProviderUtils value index minus 2. The underlying statistic is found by swapping the last
 * element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends AllocationTableProvider<ThreadIdStatistic> {
	
	public ThreadIdStatisticProvider(ResourceName name) {
		// Name is prepended first and ID is prepended before it, so the final order is ID, Name,
		// then the value columns; swapping the two calls would break the index checks in getEntry
		// and getColumn.
		super(name, 
				I18n._t(XTBS, "Threads By ID"),
				"views/thread_statistic.gif",
				ProviderUtils.getBytesAndObjectsSpec(name).
					prepend(_t(XCOL, "Name"), _t(XTOL, "One name of the thread"),
							9, NormalThreadName.class,
							"thread_name").
					prepend(_t(XCOL, "ID"), _t(XTOL, "The id of the thread"),
							8257, NormalThreadId.class,
							"thread_id"));
		// Only the ID column is given as compare key, so the name at index 1 plays no part in it.
		getColumnSpec().setCompareKeyColumns(0);
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			// ID and name both come from the same statistic key, so they always describe one
			// thread.
			return new NormalThreadId(statistic.getKey(entryId).getId());
		} else if (column == 1) {
			return new NormalThreadName(statistic.getKey(entryId).getUTFName());
		} else {
			// Subtracting 2 yields the 0 to 5 value index, e.g. table column 4 becomes 2, heap
			// bytes.
			return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			// The key column is cast so it can be split into the separate ID and name columns used
			// at indexes 0 and 1.
			return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
		} else if (columnIndex == 1) {
			return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
		} else {
			return ProviderUtils.getColumn(statistic, columnIndex - 2);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// Drops the last name element and appends the thread ID statistic creator, addressing the
		// statistic beside this provider.
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
	}

}
