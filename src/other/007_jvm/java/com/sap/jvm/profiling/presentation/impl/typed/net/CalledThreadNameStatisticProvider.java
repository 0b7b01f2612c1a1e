/*
 * Shows network statistics per thread name: column 0 holds the name taken directly from the row
 * key, and the other columns are self-and-total values shifted by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends NetworkTableProvider<CalledThreadNameStatistic> {

	public CalledThreadNameStatisticProvider(ResourceName resourceName) {
		// A single Name column is prepended, so every self-and-total index moves up by one.
		super(resourceName, I18n._t(TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName, false,
				I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
				.prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true));
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadNameStatistic());
	}
	
	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		if (columnIndex == 0) {
			// The key itself is passed to NormalThreadName, whereas the id-keyed view reads the
			// name from a thread key object.
			return new NormalThreadName(statistic.getKey(entryIndex));
		} else {
			// For example, columnIndex 3 returns statistic value column 2.
			return ProviderUtils.getEntry(entryIndex, columnIndex - 1, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		if (index == 0) {
			// The key column is returned unchanged as the name header.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(index - 1, statistic);
		}
	}
}
