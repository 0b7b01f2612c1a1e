/*
 * Shows a network self-and-total statistic keyed by thread, with the thread ID and name as two
 * leading table columns. Both columns are backed by a single key column of type
 * ThreadIdAndNameColumn, which getColumn splits into its ID and name parts. getEntry reads the ID
 * and the UTF name from the same key object.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadIdStatisticProvider extends
	NetworkTableProvider<CallingThreadIdStatistic> {

	public CallingThreadIdStatisticProvider(ResourceName resource) {
		// Each prepend inserts ahead of the existing columns, so ID, added last, ends up first.
		// The final order is ID at 0, Name at 1, then the self-and-total columns.
		super(resource, I18n._t(I18n.TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif",
				ProviderUtils.getSelfAndTotalSpec(resource, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
								"this thread")).prepend(
										I18n._t(I18n.TextType.XCOL, "Name"),
										I18n._t(I18n.TextType.XTOL, "One name of the thread"),
										1,
										true, NormalThreadName.class, "thread_name", true, true)
						.prepend(I18n._t(I18n.TextType.XCOL, "ID"),
								I18n._t(I18n.TextType.XTOL, "The thread id"),
								1, true, NormalThreadId.class,
								"thread_id", false, false));
	}
	
	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// Because two columns are prepended, other indexes are shifted down by two before
		// delegating, so table column 2 maps to ProviderUtils column 0.
		if (columnIndex == 0)
			return new NormalThreadId(statistic.getKey(key).getId());
		else if (columnIndex == 1)
			return new NormalThreadName(statistic.getKey(key).getUTFName());
		else
			return ProviderUtils.getEntry(key, columnIndex - 2,
					(SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((ThreadIdAndNameColumn) ((CallingThreadIdStatistic) statistic).getKeyColumn())
					.getIdColumn();
		else if (columnIndex == 1)
			return ((ThreadIdAndNameColumn) ((CallingThreadIdStatistic) statistic).getKeyColumn())
					.getNameColumn();
		else
			return ProviderUtils.getColumn(columnIndex - 2,
					(SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the calling-thread-ID
		// statistic element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
	}
	
}
