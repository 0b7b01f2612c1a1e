/*
 * Supplies the flat calling-method table of network operations, read from a
 * CallingMethodStatistic. The constructor puts a single method column in front of the
 * self-and-total value spec, passing SUM_NONE where the hierarchical method view passes
 * SUM_SELF_AND_TOTAL. getEntry and getColumn treat column 0 as the method key and hand every other
 * index, less one, to ProviderUtils. getStatisticName names the statistic resource the base table
 * provider loads.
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

public final class CallingMethodStatisticProvider
extends NetworkTableProvider<CallingMethodStatistic> {
    public CallingMethodStatisticProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(I18n.TextType.XTBS, "Calling Methods (Flat)"),
              "views/method_statistic_calling.png",
              ProviderUtils.getSelfAndTotalSpec(
                  resourceName,
                  true,
                  SumBehavior.SUM_NONE,
                  I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"))
              .prepend(
                  I18n._t(I18n.TextType.XCOL, "Method"),
                  I18n._t(I18n.TextType.XTOL, "The method name"),
                  73,
                  NormalMethod.class,
                  "method"));
    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        if (column == 0) {
            // The row's method key is wrapped as a NormalMethod entry.
            return new NormalMethod(this.statistic.getKey(entryIndex));
        } else {
            // The method column comes first, so table column n reads value column n - 1; for
            // example, column 1 reads value column 0.
            return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                         column - 1,
                                                                         this.statistic,
                                                                         this);
        }
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            // Column 0 is the statistic's own key column.
            return this.statistic.getKeyColumn();
        } else {
            // Uses the same shift as getEntry so that headers line up with cells.
            return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 1,
                                                                                 this.statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName() {
        // Swaps the last element of this provider's resource name for a
        // CreateCallingMethodStatistic element under the same parent path.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatistic());
    }

}
