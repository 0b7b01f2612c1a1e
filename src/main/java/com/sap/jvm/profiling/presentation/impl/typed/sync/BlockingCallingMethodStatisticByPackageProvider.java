/*
 * Serves a flat table of blocking statistics grouped by the package of the calling method. The
 * package is shown in column 0, and the blocking self-and-total columns built by ProviderUtils
 * follow it. Cells and columns after 0 are delegated to ProviderUtils with the index shifted down
 * by one. The hierarchical variant is a separate tree provider, and this one lists each package as
 * its own row.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for calling method statistics regarding package
 */
public final class BlockingCallingMethodStatisticByPackageProvider
		extends SynchronizationTableProvider<BlockingCallingMethodStatisticByPackage> {

	/**
	 * Constructor with the given resource name
	 * 
	 * @param resName
	 *            name of the resource
	 */
	public BlockingCallingMethodStatisticByPackageProvider(final ResourceName resName) {
		// The spec gets true and SumBehavior.SUM_NONE, as in the other calling-method providers.
		// The Package column is prepended to serve as column 0.
		super(
				resName,
				_t(XTBS, "Blocking Packages (Flat)"),
				"types/package.gif",
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "any method in this package"),
						__("blocked Entity, ex: something was blocking {0}", "another method"), true,
						SumBehavior.SUM_NONE).prepend(_t(XCOL, "Package"), _t(XTOL, "The package"), 41, NormalPackage.class, "package"));
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if (column == 0) {
			// The row key is wrapped as a NormalPackage for display.
			return new NormalPackage(statistic.getKey(key));
		}
		// Table column 1 maps to spec column 0; for example, table column 3 reads spec column 2.
		return ProviderUtils.getEntry(key, column - 1, (SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// Column 0 is backed by the statistic's key column.
			return statistic.getKeyColumn();
		}
		// Uses the same one-column shift as getEntry, so that headers and cells line up.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the flat per-package statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByPackage());
	}
}
