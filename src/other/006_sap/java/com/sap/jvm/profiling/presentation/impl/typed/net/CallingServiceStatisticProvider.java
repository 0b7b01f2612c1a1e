/*
 * Supplies a flat table of network operations grouped by service, read from a
 * CallingServiceStatistic. ProviderUtils.prependNetworkService adds the service key columns in
 * front of the self-and-total value spec. getEntry and getColumn both treat indices 0 to 3 as key
 * columns and hand every later index, less four, to ProviderUtils. getStatisticName names the
 * statistic resource the base table provider reads.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingServiceStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingServiceStatisticProvider
extends NetworkTableProvider<CallingServiceStatistic> {

    public CallingServiceStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Services"),
            "views/network_service_statistic.png",
            ProviderUtils.prependNetworkService(
                ProviderUtils.getSelfAndTotalSpec(
                    resourceName,
                    false,
                    SumBehavior.SUM_NONE,
                    I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this service")))
        );

    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        // Indices 0 to 3 are the service key columns; this bound must match getColumn and the
        // number of columns that prependNetworkService adds.
        if (column >= 0 && column < 4) {
            return ProviderUtils.getEntry(this.statistic.getKey(entryIndex), column);
        }
        // Value columns follow the four key columns; for example, table column 5 becomes value
        // column 1.
        return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                     column - 4,
                                                                     this.statistic,
                                                                     this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column >= 0 && column < 4) {
            // The cast requires the key column to be a NetworkServiceColumn, or a
            // ClassCastException is thrown.
            return ProviderUtils.getColumn((NetworkServiceColumn)this.statistic.getKeyColumn(),
                                           column);
        }
        return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 4,
                                                                             this.statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of this provider's resource name with a
        // CreateCallingServiceStatistic element.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingServiceStatistic());
    }

}
