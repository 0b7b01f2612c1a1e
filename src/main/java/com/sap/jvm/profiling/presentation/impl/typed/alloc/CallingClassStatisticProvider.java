/*
 * Supplies a flat table of allocated objects grouped by class, showing each class key twice: first
 * as its type and then as its name. getEntry places the type at column 0 and the class at column
 * 1, and ProviderUtils serves the rest with indices shifted by two. Only the class column is
 * backed by the statistic's key column; the type column has none, so getColumn returns null for
 * it.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Statistics of a profiling session.
 */
public final class CallingClassStatisticProvider extends AllocationTableProvider<CallingClassStatistic> {

    /**
     * Constructor.
     * 
     * @param resourceName
     *            the resource name
     */
    public CallingClassStatisticProvider(final ResourceName resourceName) {
        // Of the two prepend calls, the class column is added first and the type column second,
        // and getEntry treats the type as column 0 and the class as column 1.
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Allocated Objects"),
            "views/class_statistic.gif",
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this class"),
                false, 
                false,
                SumBehavior.SUM_NONE
                ).prepend(I18n._t(TextType.XCOL, "Class"),
                    I18n._t(TextType.XTOL, "The class of the allocated object"),
                    73,
                    NormalClass.class,
                    "class_name")
                    .prepend(I18n._t(TextType.XCOL, ""),
                        I18n._t(TextType.XTOL, "The type of the allocated object"),
                        16385,
                        NormalClassType.class,
                        "class_type"));
    }

    @Override
    public final ProviderEntry getEntry(final int row, final int column) {
        if (column == 0) {
            // Columns 0 and 1 wrap the same row key, once as its type and once as its class.
            return new NormalClassType(statistic.getKey(row));
        }

        if (column == 1) {
            return new NormalClass(statistic.getKey(row));
        }

        // Two key columns come first, so e.g. column 2 is requested from ProviderUtils as value
        // column 0.
        return ProviderUtils.getEntry(row, column - 2, statistic, this);
    }

    @Override
    public final Column getColumn(final int column) {
        if (column == 0) {
            // The type column shares its key with column 1 and has no column of its own.
            return null;
        }
        if (column == 1) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 2);
    }

    @Override
    protected final ResourceName getStatisticName() {
        // Swaps the last resource-name element for the one that creates the class statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingClassStatistic());
    }

}
