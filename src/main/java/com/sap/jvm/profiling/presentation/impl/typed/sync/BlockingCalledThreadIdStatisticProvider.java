/*
 * Serves a table of blocking statistics keyed by thread, showing the thread ID in column 0 and its
 * name in column 1. The blocking self-and-total columns from ProviderUtils follow these two. The
 * statistic's key column is a combined ID-and-name column, and getColumn splits it into its two
 * parts. Cells and columns from 2 on are delegated to ProviderUtils with the index shifted down by
 * two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for called threads regarding blocking
 */
public final class BlockingCalledThreadIdStatisticProvider
		extends SynchronizationTableProvider<BlockingCalledThreadIdStatistic> {
	/**
	 * Constructor for given resource name
	 * 
	 * @param resName
	 *            name of the resource
	 */
	public BlockingCalledThreadIdStatisticProvider(final ResourceName resName) {
		// Name is prepended first and ID second, and getEntry and getColumn treat column 0 as the
		// ID and column 1 as the name, which matches each prepend putting its column in front.
		super(
				resName,
				_t(XTBS, "Blocking Threads By ID"),
				"views/thread_statistic.gif",
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "this thread"),
						__("blocked Entity, ex: something was blocking {0}", "another thread"), false,
						SumBehavior.SUM_SELF).prepend(_t(XCOL, "Name"), _t(XTOL, "One name of the thread"), 9, NormalThreadName.class, "thread_name")
						.prepend(_t(XCOL, "ID"), _t(XTOL, "The thread id"), 8225, NormalThreadId.class, "thread_id"));
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if (column == 0) {
			// Columns 0 and 1 both read the same key object for the row, one taking its id and the
			// other its UTF name.
			return new NormalThreadId(statistic.getKey(key).getId());
		} else if (column == 1) {
			return new NormalThreadName(statistic.getKey(key).getUTFName());
		}
		// Two key columns come before the spec, so column 2 maps to spec column 0; for example,
		// column 4 reads spec column 2.
		return ProviderUtils.getEntry(key, column - 2, (SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// The single key column holds both values, so it is cast to ThreadIdAndNameColumn and
			// split into its ID part for column 0 and its name part for column 1.
			return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
		} else if (columnIndex == 1) {
			return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
		}
		// Same two-column shift as getEntry, so that headers and cells line up.
		return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the thread-id statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledThreadIdStatistic());
	}
}
