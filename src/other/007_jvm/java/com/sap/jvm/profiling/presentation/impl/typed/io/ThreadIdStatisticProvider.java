/*
 * Shows a thread statistic keyed by thread ID and name, as two leading columns ahead of the base
 * I/O statistic columns. The constructor prepends Name and then ID, which puts ID at index 0, and
 * then sets the compare key columns on the built spec. getEntry and getColumn read the two halves
 * of the thread key at 0 and 1, and shift any higher index down by two before calling
 * ProviderUtils. getStatisticName swaps the provider element for the statistic's create element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * This class represents a thread id statistic provider at snapshot level
 */
public final class ThreadIdStatisticProvider extends IOTableProvider<ThreadIdStatistic> {

	public ThreadIdStatisticProvider(final ResourceName resourceName) {
		// The base spec here is getIOStatisticBaseSpec, not the self-and-total spec used by the
		// calling-thread variant, so the value columns differ even though the key columns are the
		// same.
		super(
			resourceName, I18n._t(TextType.XTBS, "Threads by ID"),
			"views/thread_statistic.gif", 
			ProviderUtils.getIOStatisticBaseSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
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
		// This has to run after super has built the spec, because it changes that spec; the
		// calling-thread ID provider makes no such call.
		this.getColumnSpec().setCompareKeyColumns(0);
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			return new NormalThreadId(this.statistic.getKey(entryId).getId());
		} else if (column == 1) {
			return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
		}
		// The offset of two matches the ID and Name columns; for example, column 2 reads value
		// column 0.
		return ProviderUtils.getEntry(entryId, column - 2, (ValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// The ID and name are separate sub-columns of one combined key column, and each is
			// returned for its own table index.
			return ((ThreadIdAndNameColumn) ((ThreadIdStatistic) this.statistic).getKeyColumn()).getIdColumn();
		} else if (columnIndex == 1) {
			return ((ThreadIdAndNameColumn) ((ThreadIdStatistic) this.statistic).getKeyColumn()).getNameColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 2, (ValueStatistic) this.statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadIdStatistic());
	}

}
