/*
 * Shows a flat blocking statistic keyed by package, with the package in column 0 ahead of the
 * shared blocking self-and-total spec, which is requested with its final flag set to true.
 * getEntry and getColumn treat column 0 as the key and subtract one from every later index before
 * delegating to ProviderUtils, which matches the single prepend in the constructor. The statistic
 * is named by swapping the last resource-name element for a package calling-method statistic
 * element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingMethodStatisticByPackageProvider extends SynchronizationTableProvider<BlockingCallingMethodStatisticByPackage> {

	public BlockingCallingMethodStatisticByPackageProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Blocking Packages (Flat)"), 
			"types/package.gif", 
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName, 
					I18n.__("Entity, ex: total time {0} was running", "any method in this package"), 
					I18n.__("blocked Entity, ex: something was blocking {0}", "another method"), true)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "Package"), 
						I18n._t(I18n.TextType.XTOL, "The package"), 
						1, true, NormalPackage.class, "package", true, true)
			);
	}

	@Override
	public ProviderEntry getEntry(final int row, final int column) {
		if (column == 0) {
			return new NormalPackage(this.statistic.getKey(row));
		} else {
			// For example, table column 3 is spec column 2, and table column 1 is spec column 0.
			return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber) {
		if (columnNumber == 0) {
			return ((BlockingCallingMethodStatisticByPackage) this.statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 1, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByPackage());
	}
}
