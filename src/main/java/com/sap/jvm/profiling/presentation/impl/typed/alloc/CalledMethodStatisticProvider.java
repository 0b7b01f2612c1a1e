/*
 * Supplies a flat table of allocation figures keyed by method, backed by a statistic resource
 * derived from this provider's own resource name. The constructor builds the column spec by
 * prepending a method column to the self-and-total spec. That makes column 0 the method, and every
 * later column is served by ProviderUtils with its index shifted down by one. getEntry and
 * getColumn both read the inherited statistic field and apply the same shift, so both must stay in
 * step with the spec built here.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticProvider extends
    AllocationTableProvider<CalledMethodStatistic> {

    /**
     * Constructor.
     * @param resourceName the resource name
     */
    public CalledMethodStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Methods (Flat)"),
            "views/method_statistic_called.png",
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"),
                false,
                true,
                SumBehavior.SUM_SELF
                ).prepend(
                    I18n._t(TextType.XCOL,"Method"),
                    I18n._t(TextType.XTOL,"The method name"),
                    73,
                    NormalMethod.class,
                    "method"));
    }

    @Override
    public final ProviderEntry getEntry(final int row, final int column) {
        // Column 0 wraps the row's key in a NormalMethod; any other column is passed on one lower,
        // e.g. column 3 is requested from ProviderUtils as value column 2.
        if (column == 0) {
            return new NormalMethod(statistic.getKey(row));
        }

        return ProviderUtils.getEntry(row, column - 1, statistic, this);
    }

    @Override
    public final Column getColumn(final int column) {
        if (column == 0) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 1);
    }

    @Override
    protected final ResourceName getStatisticName() {
        // Replaces the last element of the resource name with the element that creates the
        // called-method statistic, so this view and its statistic share the same parent path.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatistic());
    }
}
