/*
 * Shows a network value statistic keyed by thread, with ID and name as prepended columns 0 and 1
 * over the base network spec. Both are backed by one ThreadIdAndNameColumn key column, which
 * getColumn splits into ID and name columns. getEntry reads the matching parts of the same key
 * object, and all later indexes go to ProviderUtils minus two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends
		NetworkTableProvider<ThreadIdStatistic> {

	public ThreadIdStatisticProvider(ResourceName resource) {
		// The last prepend lands first, so ID is column 0 and Name is column 1. The ID column
		// passes false for the last two flags, where Name passes true.
		super(resource, I18n._t(I18n.TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif",
				ProviderUtils
						.getNetStatisticBaseSpec(
								resource,
								I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
										"this thread")).prepend(
										I18n._t(I18n.TextType.XCOL, "Name"),
										I18n._t(I18n.TextType.XTOL, "One name of the thread"),
										1, true, NormalThreadName.class,
										"thread_name", true, true).prepend(
										I18n._t(I18n.TextType.XCOL, "ID"),
										I18n._t(I18n.TextType.XTOL, "The thread id"),
										1, true, NormalThreadId.class,
										"thread_id", false, false));
		// This can only run after super has returned. It passes 0, the index of the ID column, to
		// setCompareKeyColumns, a call the calling-thread ID variant does not make.
		this.getColumnSpec().setCompareKeyColumns(0);
	}

	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// Columns 0 and 1 read the key's ID and UTF name. Other indexes drop by two, so table
		// column 4 reads ProviderUtils column 2.
		if (columnIndex == 0)
			return new NormalThreadId(statistic.getKey(key).getId());
		else if (columnIndex == 1)
			return new NormalThreadName(statistic.getKey(key).getUTFName());
		else
			return ProviderUtils.getEntry(key, columnIndex - 2, (ValueStatistic<?>) statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((ThreadIdAndNameColumn) ((ThreadIdStatistic) statistic).getKeyColumn())
					.getIdColumn();
		else if (columnIndex == 1)
			return ((ThreadIdAndNameColumn) ((ThreadIdStatistic) statistic).getKeyColumn())
					.getNameColumn();
		else
			return ProviderUtils.getColumn(columnIndex - 2, (ValueStatistic<?>) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
	}

}
