/*
 * Shows a network self-and-total statistic keyed by thread name, with the name as the one
 * prepended column at index 0. getEntry and getColumn answer column 0 from the statistic key and
 * its key column. They pass every other index to ProviderUtils shifted down by one, so table
 * column 1 becomes ProviderUtils column 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadNameStatisticProvider extends
	NetworkTableProvider<CallingThreadNameStatistic> {

	public CallingThreadNameStatisticProvider(ResourceName resource) {
		super(resource, I18n._t(I18n.TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif",
				ProviderUtils.getSelfAndTotalSpec(resource, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
								"this thread")).prepend(
										I18n._t(I18n.TextType.XCOL, "Name"),
										I18n._t(I18n.TextType.XTOL, "One name of the thread"),
										1,
										true, NormalThreadName.class, "thread_name", true, true));
	}
	
	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// The key itself is passed to NormalThreadName, unlike the ID variant, which reads
		// getUTFName from a composite key.
		if (columnIndex == 0)
			return new NormalThreadName(statistic.getKey(key));
		else
			return ProviderUtils.getEntry(key, columnIndex - 1,
					(SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((CallingThreadNameStatistic) statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(columnIndex - 1,
					(SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The statistic named here sits beside this provider's resource and is created by the
		// calling-thread-name element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
	}
	
}
