/*
 * Shows method parameter table results with the thread name as the only key column, at index 0,
 * followed by the shared ProviderUtils columns shifted by one. The key itself is used as the name.
 * The statistic is found by swapping the last resource name element for a
 * CreateThreadNameStatistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends MethodParameterTableProvider<ThreadNameStatistic> {

	public ThreadNameStatisticProvider(final ResourceName name) {
		super(
				name,
				I18n._t(TextType.XTBS, "Threads By Name"),
				"views/thread_statistic.gif",
				ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
						I18n._t(TextType.XCOL, "Name"),
						I18n._t(TextType.XTOL, "The name of the thread"),
						73,
						NormalThreadName.class,
						"thread_name"));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			return new NormalThreadName(this.statistic.getKey(entryId));
		}
		else {
			// Subtracting one maps, for example, column 13 to ProviderUtils index 12, the CPU
			// time.
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic);
		}
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// Returns the key column unchanged, unlike the ID provider, which splits its key
			// column into ID and name parts.
			return this.statistic.getKeyColumn();
		}
		else {
			return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
	}

}
