/*
 * Exposes IO operations grouped flat by package, as a table keyed by package name with the
 * self-and-total value columns after it. The constructor prepends the package column to the shared
 * spec. getEntry and getColumn answer column 0 from the statistic's key and pass later columns to
 * ProviderUtils with their index reduced by one. getStatisticName tells the inherited table code
 * which sibling snapshot statistic to load.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides a CalledMethodStatisticByPackage providing entries.
 */
public final class CalledMethodStatisticByPackageProvider extends IOTableProvider<CalledMethodStatisticByPackage> {

	public CalledMethodStatisticByPackageProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Packages (Flat)"),
		                "views/io_file_statistic.png",
		                ProviderUtils.getSelfAndTotalSpec(name, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method part of this package"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package name"), 73, NormalPackage.class, "package"));
	}

	@Override
	protected ResourceName getStatisticName() {
		// Drops this provider's last name element and appends the by-package statistic creation
		// element, so both names share one parent.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackage());
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended package column. Later columns are shifted by one, so column 1
		// reads spec column 0.
		if (column == 0) {
			return new NormalPackage(statistic.getKey(entryId));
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
