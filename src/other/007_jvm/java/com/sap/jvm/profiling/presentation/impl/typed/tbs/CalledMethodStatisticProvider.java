/*
 * Shows a flat table of time statistics per method by wrapping a CalledMethodStatistic in the
 * table-provider base. The constructor prepends one method column to the self-and-total columns.
 * For that reason getEntry and getColumn map visible column 0 to the row's method key and shift
 * every other index down by one. getStatisticName builds the backing statistic's name by swapping
 * the last element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticProvider extends PerformanceHotspotTableProvider<CalledMethodStatistic> {
	public CalledMethodStatisticProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Methods (Flat)"),
				"views/method_statistic_called.png",
				ProviderUtils
						.getSelfAndTotalSpec(resourceName, I18n.__(
										"Entity, ex: total time {0} was running",
										"this method"), false, true)
						.prepend(I18n._t(I18n.TextType.XCOL, "Method"),
							I18n._t(I18n.TextType.XTOL, "The method name"), 1, true,
							NormalMethod.class, "method", true, true));
    }

	@Override
	public ProviderEntry getEntry(int row, int column) {
	    // Column 0 wraps the row's method key. Every other column is reduced by one, so visible
	    // column 3 reads statistic column 2.
	    if (column == 0) {
            return new NormalMethod(statistic.getKey(row));
        } else {
            return ProviderUtils.getEntry(row, column - 1, statistic, this);
        }
	}

    @Override
    public Column getColumn(int column) {
        // Applies the same shift as getEntry so that entries and columns line up.
        if (column == 0) {
            return statistic.getKeyColumn();
        } else {
            return ProviderUtils.getColumn(statistic, column - 1);
        }
    }

    @Override
    protected ResourceName getStatisticName() {
        // Only the last element changes; the new element carries no parameters.
        return getResourceName().stripLastElement().addElement(
                new Elements.CreateCalledMethodStatistic());
    }
}
