/*
 * Supplies a flat table of allocations grouped by array length, with three kinds of columns: the
 * length key at 0, the self-and-total values in the middle, and a per-object size column appended
 * last by appendSingleObjectSizeSpec. The last column is computed from each row's total rather
 * than read from stored data, so getColumn has no column object for it. getEntry and getColumn
 * check column 0 first, then the last column, then shift the rest down by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Statistics of a profiling session.
 *
 */
public final class CallingArrayLengthStatisticProvider extends
AllocationTableProvider<CallingArrayLengthStatistic> {

    /**
     * Constructor.
     * @param resourceName the resource name
     */
    public CallingArrayLengthStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Array Length Distribution"),
            "types/array_dimensions.gif",
            ProviderUtils.appendSingleObjectSizeSpec(
                ProviderUtils.getSelfAndTotalSpec(
                    resourceName,
                    I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"),
                    false,
                    false,
                    SumBehavior.SUM_NONE
                    )).prepend(
                        I18n._t(TextType.XCOL, "Length"),
                        I18n._t(TextType.XTOL, "The array length"),
                        8265,
                        NormalArrayLength.class, "array_length"));
    }

    @Override
    public final ProviderEntry getEntry(final int row, final int column) {
        if (column == 0) {
            return new NormalArrayLength(statistic.getKey(row));
        }
        // Uses the inherited column count; e.g. with 6 columns, column 5 is bytes per object and
        // columns 1 to 4 map to value columns 0 to 3.
        if (column == nrOfColumns - 1) {
            // Bytes per object is derived from the row's total through ProviderUtils, not read
            // from a value column.
            return ProviderUtils.getBytesPerObject(statistic.getTotal(row));
        }

        return ProviderUtils.getEntry(row, column - 1, statistic, this);
    }

    @Override
    public final Column getColumn(final int column) {
        if (column == 0) {
            return statistic.getKeyColumn();
        }
        if (column == nrOfColumns - 1) {
            // The derived per-object column has no backing column, so null is returned for it.
            return null;
        }

        return ProviderUtils.getColumn(statistic, column - 1);
    }

    @Override
    protected final ResourceName getStatisticName() {
        // Swaps the last resource-name element for the one that creates the array-length
        // statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingArrayLengthStatistic());
    }
}
