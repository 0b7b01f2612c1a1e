/*
 * Shows an I/O statistic grouped by package as a flat table. The constructor adds a package column
 * in front of the self-and-total value columns. getStatisticName builds the name of the statistic
 * to load from this provider's own resource name. getEntry and getColumn then read the inherited
 * statistic field row by row and column by column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByPackageProvider extends
		IOTableProvider<CallingMethodStatisticByPackage> {

	public CallingMethodStatisticByPackageProvider(ResourceName resourceName) {
		// Prepending puts the package column at index 0, so every value column from the spec moves
		// one place right. The package phrase fills the {0} placeholder of the entity text.
		super(resourceName, I18n._t(TextType.XTBS, "Packages (Flat)"),
				"views/io_file_statistic.png", ProviderUtils.getSelfAndTotalSpec(resourceName, true,
                        SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method part of this package")).prepend(
						        I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package name"), 73, NormalPackage.class, "package"));
	}

	@Override
	protected ResourceName getStatisticName() {
		// Keeps every element of this provider's resource name except the last, which is replaced
		// by the element that creates the statistic. For elements A, B, C the result is A, B and
		// then that creation element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackage());
	}

	@Override
	public ProviderEntry getEntry(int node, int column) {
		// Index 0 is the prepended package key. Any other index is lowered by one, so
		// ProviderUtils sees value columns counted from zero: table column 3 becomes value column
		// 2.
		if (column == 0) {
			return new NormalPackage(statistic.getKey(node));
		} else {
			// The cast throws ClassCastException if the loaded statistic is not a
			// SelfAndTotalValueStatistic.
			return ProviderUtils.getEntry(node, column - 1, (SelfAndTotalValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			// The key column describes the package values returned for index 0 by getEntry.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(column - 1, (SelfAndTotalValueStatistic)statistic);
		}
	}
}
