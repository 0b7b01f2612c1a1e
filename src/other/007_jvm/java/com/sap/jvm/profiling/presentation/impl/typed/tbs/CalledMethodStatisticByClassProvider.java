/*
 * Shows a flat table of time statistics per class by wrapping a CalledMethodStatisticByClass. The
 * two prepend calls put the class-type column before the class-name column, since the later
 * prepend lands in front. This gives two leading columns: 0 for the type and 1 for the name. All
 * self-and-total columns are therefore shifted by two in getEntry and getColumn. getStatisticName
 * replaces the last element of the resource name to locate the backing statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassProvider extends PerformanceHotspotTableProvider<CalledMethodStatisticByClass> {

	public CalledMethodStatisticByClassProvider(ResourceName resourceName) {
		super(
				resourceName,
				I18n._t(I18n.TextType.XTBS, "Classes"),
				"views/class_statistic.gif",
				ProviderUtils
						.getSelfAndTotalSpec(resourceName, I18n.__(
										"Entity (plural), ex: total time {0} were running",
										"methods of this class"), true, true)
						.prepend(I18n._t(I18n.TextType.XCOL, "Class"),
							I18n._t(I18n.TextType.XTOL, "The class name"), 1, true,
							NormalClass.class, "class_name", true, true)
						.prepend("", I18n._t(I18n.TextType.XTOL, "The type of the class"),
							1, false, NormalClassType.class, "class_type", false, false));
	}

	@Override
	public ProviderEntry getEntry(int row, int column) {
	    // Column 0 holds the class type worked out from the row's class key, column 1 holds the
	    // key itself, and the remaining columns are offset by two.
	    if (column == 0) {
            return new NormalClassType(NormalClassType.ClassType.determineClassType(statistic.getKey(row)));
        } else if (column == 1) {
            return new NormalClass(statistic.getKey(row));
        } else {
            // Visible column 4 reads statistic column 2.
            return ProviderUtils.getEntry(row, column - 2, statistic, this);
        }
	}

    @Override
    public Column getColumn(int column) {
        // The type column has no statistic column behind it, so it returns null. Callers of
        // getColumn must handle null for index 0.
        if (column == 0) {
            return null;
        } else if (column == 1) {
            return statistic.getKeyColumn();
        } else {
            // Uses the same two-column offset as getEntry.
            return ProviderUtils.getColumn(statistic, column - 2);
        }
    }

    @Override
    protected ResourceName getStatisticName() {
        return getResourceName().stripLastElement().addElement(
                new Elements.CreateCalledMethodStatisticByClass());
    }
}
