/*
 * Presents network operations per calling method as a flat table: one method column, then self and
 * total value columns. The constructor puts the method column in front of the self-and-total spec.
 * getEntry and getColumn treat index 0 as the row's method key and shift every other index down by
 * one into the value statistic held in the inherited statistic field. getStatisticName names the
 * flat calling-method statistic that this field is loaded from.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticProvider extends NetworkTableProvider<CallingMethodStatistic> {

    public CallingMethodStatisticProvider(ResourceName resourceName) {
        super(resourceName, 
            I18n._t(I18n.TextType.XTBS, "Calling Methods (Flat)"), 
            "views/method_statistic_calling.png", 
            ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this method"))
            .prepend(
                I18n._t(I18n.TextType.XCOL, "Method"), 
                I18n._t(I18n.TextType.XTOL, "The method name"),
                73,
                NormalMethod.class,
                "method"
            )
        );
    }

    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // Column 0 turns the row key into a NormalMethod entry, matching the entry class
            // declared in the constructor.
            return new NormalMethod(statistic.getKey(row));
        }
        // The remaining columns are offset by one, so column 3 reads value column 2; the cast
        // requires a SelfAndTotalValueStatistic.
        return ProviderUtils.getEntry(row, column - 1, (SelfAndTotalValueStatistic)statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex == 0) {
            // The single key column comes straight from the statistic.
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        ResourceName resourceName = getResourceName();
        // The provider's own last element is dropped first, so the statistic element added below
        // replaces it instead of nesting under it.
        resourceName = resourceName.stripLastElement();
        return resourceName.addElement(new Elements.CreateCallingMethodStatistic());
    }

}
