/*
 * Exposes IO operations grouped by the class loader of the called methods, as a table keyed by
 * class loader with the self-and-total value columns after the key. The constructor prepends the
 * class-loader column to the shared spec. getEntry and getColumn both answer column 0 from the
 * statistic's key and offset the other columns by one. getStatisticName names the sibling snapshot
 * statistic that the inherited table code loads.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides a CalledMethodStatisticByClassLoader
 */
public final class CalledMethodStatisticByClassLoaderProvider extends IOTableProvider<CalledMethodStatisticByClassLoader> {

	public CalledMethodStatisticByClassLoaderProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Class Loaders"),
		                "views/io_file_statistic.png",
		                ProviderUtils.getSelfAndTotalSpec(name, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method loaded by this class loader"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Class Loader"), I18n._t(I18n.TextType.XTOL, "The class loader"), 73, NormalClassLoader.class, "class_loader"));
	}

	@Override
	protected ResourceName getStatisticName() {
		// The sibling statistic name is built by dropping this provider's last name element and
		// appending the creation element for the by-class-loader statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClassLoader());
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended class-loader column. Column n maps to spec column n − 1, so
		// column 2 reads the second self-and-total column.
		if (column == 0) {
			return new NormalClassLoader(statistic.getKey(entryId));
		}
		return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		// The key column is returned for index 0. Other indexes use the same one-column offset as
		// getEntry.
		if (columnIndex == 0)
			return statistic.getKeyColumn();
		return ProviderUtils.getColumn(columnIndex - 1, statistic);
	}

}
