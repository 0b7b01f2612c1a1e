/*
 * Shows a network value statistic keyed by thread name, with the name prepended as column 0 ahead
 * of the base network spec. Column 0 is answered from the statistic's key and key column. Every
 * other index goes to ProviderUtils reduced by one, so table column 1 becomes ProviderUtils column
 * 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends NetworkTableProvider<ThreadNameStatistic> {

	public ThreadNameStatisticProvider(ResourceName resource) {
		super(resource, I18n._t(I18n.TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif",
				ProviderUtils
						.getNetStatisticBaseSpec(
								resource,
								I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
										"this thread")).prepend(
										I18n._t(I18n.TextType.XCOL, "Name"),
										I18n._t(I18n.TextType.XTOL, "One name of the thread"),
										1, true, NormalThreadName.class,
										"thread_name", true, true));
	}

	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// The raw key is handed to NormalThreadName directly, and no ID or UTF name is extracted
		// from it.
		if (columnIndex == 0)
			return new NormalThreadName(statistic.getKey(key));
		else
			return ProviderUtils.getEntry(key, columnIndex - 1, (ValueStatistic<?>) statistic, this);
	}
	
	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((ThreadNameStatistic) statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic<?>) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the thread-name
		// statistic element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
	}

}
