/*
 * Supplies a flat allocation table keyed by thread name, backed by a statistic resolved from a
 * sibling element of this provider's resource name. The spec prepends one name column, so column 0
 * is the thread name and every other column goes to ProviderUtils with its index reduced by one.
 * getEntry and getColumn apply this same shift and must stay consistent with the spec built in the
 * constructor.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends AllocationTableProvider<CalledThreadNameStatistic> {

    /**
     * Constructor.
     * @param resourceName the resource name
     */
    public CalledThreadNameStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Threads By Name"),
            "views/thread_statistic.gif",
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"),
                false,
                false,
                SumBehavior.SUM_SELF
                ).prepend(
                    I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "The name of the thread"),
                    73,
                    NormalThreadName.class, "thread_name"));

    }

    @Override
    public final ProviderEntry getEntry(final int row, final int column) {
        if (column == 0) {
            // The row's key is passed straight to NormalThreadName, whereas the by-ID view reads
            // the name out of a composite key.
            return new NormalThreadName(statistic.getKey(row));
        }

        return ProviderUtils.getEntry(row, column - 1, statistic, this);
    }

    @Override
    public final Column getColumn(final int column) {
        if (column == 0) {
            // Column 0 is backed directly by the statistic's key column, with no cast or
            // unwrapping.
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 1);
    }

    @Override
    protected final ResourceName getStatisticName() {
        // Swaps the last resource-name element for the one that creates the called-thread-name
        // statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadNameStatistic());
    }
}
