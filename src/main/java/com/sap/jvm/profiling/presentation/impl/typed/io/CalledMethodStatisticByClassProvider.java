/*
 * Exposes IO operations grouped by the declaring class of the called methods, as a table keyed by
 * class name with the self-and-total value columns after the key. The constructor prepends the
 * class column to the shared spec. getEntry and getColumn treat column 0 as the key and shift
 * every other index down by one. getStatisticName derives the snapshot statistic's name from this
 * provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides a CalledMethodStatisticByClass
 */
public final class CalledMethodStatisticByClassProvider extends IOTableProvider<CalledMethodStatisticByClass> {

	public CalledMethodStatisticByClassProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Classes"),
		                "views/io_file_statistic.png",
		                ProviderUtils.getSelfAndTotalSpec(name, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method of this class"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Class"), I18n._t(I18n.TextType.XTOL, "The class name"), 73, NormalClass.class, "class_name"));
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of the provider's name with the by-class statistic creation
		// element under the same parent.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClass());
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended class column. Column n maps to spec column n − 1.
		if (column == 0) {
			return new NormalClass(statistic.getKey(entryId));
		}
		return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		// The key column is returned for index 0, and the offset for other indexes matches
		// getEntry.
		if (columnIndex == 0)
			return statistic.getKeyColumn();
		return ProviderUtils.getColumn(columnIndex - 1, statistic);
	}

}
