/*
 * Shows network statistics per thread, keyed by thread id, with the id in column 0, the thread's
 * name in column 1 and the self-and-total values after them. getEntry and getColumn both take the
 * two leading columns from the row key and from the key column, and shift every other index by
 * two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends NetworkTableProvider<CalledThreadIdStatistic> {

	public CalledThreadIdStatisticProvider(ResourceName resourceName) {
		// Each prepend puts its column in front of the previous ones, so ID, added last, ends up
		// at index 0 and Name at index 1. ID passes false for the two trailing flags, where Name
		// passes true.
		super(resourceName, I18n._t(TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif", ProviderUtils
				.getSelfAndTotalSpec(resourceName, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
				.prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 1, true,
						NormalThreadName.class, "thread_name", true, true)
				.prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The thread id"), 1, true, NormalThreadId.class,
						"thread_id", false, false));
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadIdStatistic());
	}

	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		if (columnIndex == 0) {
			return new NormalThreadId(statistic.getKey(entryIndex).getId());
		} else if (columnIndex == 1) {
			// The name cell is built from the key's UTF name text.
			return new NormalThreadName(statistic.getKey(entryIndex).getUTFName());
		} else {
			// For example, columnIndex 4 skips the ID and Name columns and returns statistic value
			// column 2.
			return ProviderUtils.getEntry(entryIndex, columnIndex - 2, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		if (index == 0) {
			// The key column provides separate id and name columns that match the first two cells.
			return statistic.getKeyColumn().getIdColumn();
		} else if (index == 1) {
			return statistic.getKeyColumn().getNameColumn();
		} else {
			return ProviderUtils.getColumn(index - 2, statistic);
		}
	}
}
