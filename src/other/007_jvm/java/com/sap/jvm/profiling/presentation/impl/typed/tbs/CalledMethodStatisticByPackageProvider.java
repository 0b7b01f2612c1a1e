/*
 * Shows a flat table of time statistics per package by wrapping a CalledMethodStatisticByPackage.
 * The constructor prepends one package column to the self-and-total columns, so the package key
 * sits at visible column 0. getEntry and getColumn shift every later index down by one before
 * delegating to ProviderUtils. getStatisticName swaps the last element of the resource name for a
 * parameterless element that identifies the backing statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByPackageProvider extends PerformanceHotspotTableProvider<CalledMethodStatisticByPackage> {

	public CalledMethodStatisticByPackageProvider(ResourceName resourceName) {
		super(
				resourceName,
				I18n._t(I18n.TextType.XTBS, "Packages (Flat)"),
				"types/package.gif",
				ProviderUtils
						.getSelfAndTotalSpec(
								resourceName,
								I18n.__(
										"Entity (plural), ex: total time {0} were running",
										"methods of this package"), true, true)
						.prepend(I18n._t(I18n.TextType.XCOL, "Package"),
							I18n._t(I18n.TextType.XTOL, "The package"), 1, true, NormalPackage.class,
							"package", true, true));
	}

	@Override
	public ProviderEntry getEntry(int row, int column) {
	    // Column 0 wraps the row's package key. Other indices are reduced by one, so visible
	    // column 2 reads statistic column 1.
	    if (column == 0) {
            return new NormalPackage(statistic.getKey(row));
        } else {
            return ProviderUtils.getEntry(row, column - 1, statistic, this);
        }
	}

    @Override
    public Column getColumn(int column) {
        // Keeps the same offset as getEntry so that column metadata lines up with the entries.
        if (column == 0) {
            return statistic.getKeyColumn();
        } else {
            return ProviderUtils.getColumn(statistic, column - 1);
        }
    }

    @Override
    protected ResourceName getStatisticName() {
        // The rest of the resource name path stays unchanged; only its last element is replaced.
        return getResourceName().stripLastElement().addElement(
                new Elements.CreateCalledMethodStatisticByPackage());
    }
}
