/*
 * Shows I/O statistics per thread, with two key columns in front of the self-and-total values.
 * Both key columns come from one compound key: getEntry takes the id and the name from it, and
 * getColumn splits the key column into its id and name parts. All indices from 2 upward go to
 * ProviderUtils, shifted down by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadIdStatisticProvider extends IOTableProvider<CallingThreadIdStatistic> {

	public CallingThreadIdStatisticProvider(ResourceName resourceName) {
		// prepend is applied twice: Name is added first and ID second, so ID ends up in front. The
		// final order is ID at 0, Name at 1, then the value columns, which matches getEntry and
		// getColumn.
		super(resourceName, I18n._t(TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif",
                ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread")).prepend(
                I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 9, NormalThreadName.class, "thread_name").prepend(
                I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The thread id"), 8257, NormalThreadId.class, "thread_id"));
	}

	@Override
	public ProviderEntry getEntry(int node, int column) {
		// Indices 0 and 1 read the same row key, giving the id and the name respectively.
		if (column == 0) {
			return new NormalThreadId(statistic.getKey(node).getId());
		} else if (column == 1) {
			// The name is taken from getUTFName of the row key.
			return new NormalThreadName(statistic.getKey(node).getUTFName());
		} else {
			// Two key columns precede the values, so the shift is two: table column 5 becomes
			// value column 3.
			return ProviderUtils.getEntry(node, column - 2, (SelfAndTotalValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			// The key column must be a ThreadIdAndNameColumn; otherwise the cast throws
			// ClassCastException. Its id and name parts line up with columns 0 and 1.
			return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
		} else if (column == 1) {
			return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
		} else {
			return ProviderUtils.getColumn(column - 2, (SelfAndTotalValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Swaps the last resource name element for the thread id statistic creation element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
	}
}
