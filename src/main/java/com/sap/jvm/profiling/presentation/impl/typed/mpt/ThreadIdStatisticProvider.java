/*
 * Shows method parameter table results with one row per statistic key, whose id and UTF name fill
 * a thread ID column and a thread name column. These two columns sit in front of the shared
 * invocation and time columns from ProviderUtils. getEntry and getColumn shift each table index
 * above 1 down by two before handing it to ProviderUtils. The statistic is located by replacing
 * the last element of this provider's resource name with a CreateThreadIdStatistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadIdStatisticProvider extends MethodParameterTableProvider<ThreadIdStatistic> {

	public ThreadIdStatisticProvider(final ResourceName name) {
		// prepend inserts at the front, so the Name column added first ends up at index 1 and the
		// ID column added second at index 0.
		super(
				name,
				I18n._t(TextType.XTBS, "Threads By ID"),
				"views/thread_statistic.gif",
				ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
						I18n._t(TextType.XCOL, "Name"),
						I18n._t(TextType.XTOL, "One name of the thread"),
						9,
						NormalThreadName.class,
						"thread_name").prepend(
						I18n._t(TextType.XCOL, "ID"),
						I18n._t(TextType.XTOL, "The id of the thread"),
						8257,
						NormalThreadId.class,
						"thread_id"));
		// Index 0 is the ID column once both prepends are done.
		this.getColumnSpec().setCompareKeyColumns(0);
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			return new NormalThreadId(this.statistic.getKey(entryId).getId());
		}
		else if (column == 1) {
			return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
		}
		else {
			// Columns 2 to 13 become ProviderUtils indexes 0 to 11, the invocation counts; for
			// example, column 14 becomes 12, the CPU time.
			return ProviderUtils.getEntry(entryId, column - 2, this.statistic);
		}
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// Relies on the key column being a ThreadIdAndNameColumn, whose ID and name parts back
			// columns 0 and 1.
			return ((ThreadIdAndNameColumn)this.statistic.getKeyColumn()).getIdColumn();
		}
		else if (columnIndex == 1) {
			return ((ThreadIdAndNameColumn)this.statistic.getKeyColumn()).getNameColumn();
		}
		else {
			return ProviderUtils.getColumn(columnIndex - 2, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
	}

}
