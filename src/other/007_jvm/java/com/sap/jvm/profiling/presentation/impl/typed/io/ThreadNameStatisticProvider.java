/*
 * Shows a thread statistic keyed by thread name only: column 0 is the name, and the base I/O
 * statistic columns follow. getEntry and getColumn share this layout and pass higher indices,
 * minus one, to ProviderUtils. getStatisticName derives the statistic's name from this provider's
 * resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * This class represents a thread name statistic provider at snapshot level
 */
public final class ThreadNameStatisticProvider extends IOTableProvider<ThreadNameStatistic> {

	public ThreadNameStatisticProvider(final ResourceName resourceName) {
		// One prepended column means one key column, so the value columns start at index 1.
		super(
			resourceName, I18n._t(TextType.XTBS, "Threads by Name"),
			"views/thread_statistic.gif", 
			ProviderUtils.getIOStatisticBaseSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
			.prepend(
					I18n._t(TextType.XCOL, "Name"),
					I18n._t(TextType.XTOL, "One name of the thread"),
					1, true, NormalThreadName.class, "thread_name", true, true
			));
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			// The key is passed directly to NormalThreadName, whereas the ID variants read
			// getUTFName from a combined key.
			return new NormalThreadName(this.statistic.getKey(entryId));
		}
		return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return (((ThreadNameStatistic) this.statistic).getKeyColumn());
		}
		// For example, table column 1 reads value column 0.
		return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic) this.statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The provider element at the end is replaced with the element that creates the thread
		// name statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
	}

}
