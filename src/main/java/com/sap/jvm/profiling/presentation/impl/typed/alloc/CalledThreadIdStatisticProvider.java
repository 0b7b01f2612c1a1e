/*
 * Supplies a flat allocation table keyed by thread, showing each key as two leading columns:
 * thread id and thread name. Both columns read the same key object, and getColumn splits the same
 * composite key column into its id and name parts. All later columns are served by ProviderUtils
 * with the index shifted down by two, in both getEntry and getColumn. The statistic is named by
 * swapping the last element of the resource name for the element that creates the called-thread-id
 * statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends AllocationTableProvider<CalledThreadIdStatistic> {

    /**
     * Constructor.
     * @param resourceName the resource name
     */
    public CalledThreadIdStatisticProvider(final ResourceName resourceName) {
        // getEntry and getColumn treat ID as column 0 and Name as column 1, the reverse of the
        // order of the two prepend calls below, so the column added last ends up leftmost.
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Threads By ID"),
            "views/thread_statistic.gif",
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"),
                false, 
                false,
                SumBehavior.SUM_SELF
                ).prepend(
                    I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"),
                    9,
                    NormalThreadName.class,
                    "thread_name"
                    ).prepend(
                        I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The id of the thread"),
                        8257,
                        NormalThreadId.class,
                        "thread_id"
                        ));
    }

    @Override
    public final ProviderEntry getEntry(final int row, final int column) {
        if (column == 0) {
            return new NormalThreadId(statistic.getKey(row).getId());
        } else if (column == 1) {
            // Column 1 reads the same key as column 0, taking its UTF name instead of its id.
            return new NormalThreadName(statistic.getKey(row).getUTFName());
        }

        // Two key columns come before the values, so e.g. column 4 is requested from ProviderUtils
        // as value column 2.
        return ProviderUtils.getEntry(row, column - 2, statistic, this);
    }

    @Override
    public final Column getColumn(final int column) {
        if (column == 0) {
            // The statistic's key column must be a ThreadIdAndNameColumn; any other type makes
            // this cast throw a ClassCastException.
            return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
        } else if (column == 1) {
            return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 2);
    }

    @Override
    protected final ResourceName getStatisticName() {
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadIdStatistic());
    }
}
