/*
 * Supplies an array-length histogram over allocations, built on
 * AbstractArrayLengthHistogramProvider with a self-and-total spec that has no prepended key
 * column. Because nothing is prepended, getEntry passes column numbers to ProviderUtils unchanged.
 * The histogram resource is named by replacing the last element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.Elements;

/**
 * Histogram of allocations by array length.
 */
public class CallingArrayLengthHistogramProvider
extends AbstractArrayLengthHistogramProvider<CallingArrayLengthHistogram> {

    /**
     * Constructor.
     * @param resourceName the resource name 
     */
    public CallingArrayLengthHistogramProvider(final ResourceName resourceName) {
        // This superclass takes the spec before the title and icon, unlike the table providers
        // beside it.
        super(
            resourceName,
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                I18n.___2("array length"),
                false, 
                false,
                SumBehavior.SUM_NONE
                ),
                I18n._t(TextType.XTBS, "Array Length Histogram"),
                "decorators/bar_chart.gif");      
    }

    @Override
    protected ResourceName getStatisticName() {
        final ResourceName baseName = getResourceName().stripLastElement();
        return baseName.addElement(new Elements.CreateCallingArrayLengthHistogram());
    }

    @Override
    public Quantity getEntry(final int row, final int column) {
        // No key column precedes the values, so column 0 maps to value column 0 without any
        // offset.
        return ProviderUtils.getEntry(row, column, statistic, this);
    }
}
