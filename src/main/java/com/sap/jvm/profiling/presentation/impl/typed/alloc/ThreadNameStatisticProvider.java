/*
 * Presents allocation counts grouped by thread name as a table: column 0 is the name taken
 * directly from the statistic key, and each later column is a byte or object value from
 * ProviderUtils with the index shifted down by one. The spec built in the constructor, getEntry
 * and getColumn must agree on this layout, so adding a key column means changing the shift in both
 * methods.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends AllocationTableProvider<ThreadNameStatistic>{

	public ThreadNameStatisticProvider(ResourceName name) {
		super(name,
				I18n._t(XTBS, "Threads By Name"),
				"views/thread_statistic.gif",
				ProviderUtils.getBytesAndObjectsSpec(name).
					prepend(_t(XCOL, "Name"), _t(XTOL, "The name of the thread"),
							73, NormalThreadName.class,
							"thread_name"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			return new NormalThreadName(statistic.getKey(entryId));
		} else {
			// Table column 1 maps to value index 0, overall bytes, and column 6 maps to 5, stack
			// objects.
			return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			// Column 0 is the statistic's own key column, with no cast or splitting needed.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(statistic, columnIndex - 1);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// Addresses the thread name statistic beside this provider's resource by replacing the
		// last name element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
	}
	
}
