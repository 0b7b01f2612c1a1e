/*
 * Presents a calling-thread statistic as a table whose first two columns are a thread's ID and
 * name, followed by the self-and-total value columns. The constructor prepends Name and then ID,
 * so ID sits at index 0 and Name at index 1. getEntry and getColumn use the same layout: 0 and 1
 * read the two halves of the thread key, and any higher index is shifted down by two before being
 * handed to ProviderUtils. getStatisticName swaps the provider's own last resource-name element
 * for one that creates the underlying statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * A provider for a calling-thread-id based file statistic.
 */
public final class CallingThreadIdStatisticProvider extends IOTableProvider<CallingThreadIdStatistic> {

	public CallingThreadIdStatisticProvider(final ResourceName resourceName) {
		// Each prepend puts its column in front, so the final order is ID, Name, then the
		// self-and-total columns; getEntry and getColumn rely on exactly this order. ID passes
		// false for the last two flags where Name passes true.
		super(resourceName, I18n._t(TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif", 
			ProviderUtils.getSelfAndTotalSpec(resourceName, false, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
				.prepend(
					I18n._t(TextType.XCOL, "Name"),
					I18n._t(TextType.XTOL, "One name of the thread"),
					1, true, NormalThreadName.class, "thread_name", true, true
				)
				.prepend(
					I18n._t(TextType.XCOL, "ID"),
					I18n._t(TextType.XTOL, "The thread id"),
					1, true, NormalThreadId.class, "thread_id", false, false
				));
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			return new NormalThreadId(this.statistic.getKey(entryId).getId());
		} else if (column == 1) {
			return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
		}
		// Columns after the two key columns are offset by two; for example, table column 5 becomes
		// value column 3 of the self-and-total statistic.
		return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// The key column holds both parts of the thread key, and its ID and name sub-columns
			// are returned separately so each table column maps to one of them.
			return ((ThreadIdAndNameColumn) ((CallingThreadIdStatistic) this.statistic).getKeyColumn()).getIdColumn();
		} else if (columnIndex == 1) {
			return ((ThreadIdAndNameColumn) ((CallingThreadIdStatistic) this.statistic).getKeyColumn()).getNameColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic) this.statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The resource name ends with this provider's own element; stripping it and adding the
		// create element gives the name of the statistic being shown.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
	}

}
