/*
 * Shows a calling-thread statistic keyed by thread name alone: column 0 is the name and the
 * remaining columns come from the self-and-total spec. getEntry and getColumn both treat index 0
 * as the key and pass any higher index, minus one, to ProviderUtils. getStatisticName derives the
 * statistic's resource name from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * A provider for a calling-thread-Name based file statistic.
 */
public final class CallingThreadNameStatisticProvider extends IOTableProvider<CallingThreadNameStatistic> {

	public CallingThreadNameStatisticProvider(final ResourceName resourceName) {
		// Only the Name column is prepended, so the self-and-total columns start at index 1,
		// unlike the ID variant, where they start at 2.
		super(resourceName, I18n._t(TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif", 
			ProviderUtils.getSelfAndTotalSpec(resourceName, false, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
				.prepend(
					I18n._t(TextType.XCOL, "Name"),
					I18n._t(TextType.XTOL, "One name of the thread"),
					1, true, NormalThreadName.class, "thread_name", true, true
				));
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			return new NormalThreadName(this.statistic.getKey(entryId));
		}
		// The one key column is subtracted, so table column 3 reads value column 2.
		return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return (((CallingThreadNameStatistic) this.statistic).getKeyColumn());
		}
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic) this.statistic);
	}


	@Override
	protected ResourceName getStatisticName() {
		// This replaces the provider element at the end of the name with the element that creates
		// the calling-thread-name statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
	}

}
