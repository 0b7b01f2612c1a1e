/*
 * Supplies a flat table of network operations grouped by socket connection, read from a
 * CallingSocketStatistic. Five connection key columns from ProviderUtils.prependNetworkConnection
 * come before the self-and-total values, and getEntry and getColumn split indices at 5 in the same
 * way. Unlike the open-socket provider, its statistic name takes no filter and is built only from
 * this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingSocketStatisticProvider
extends NetworkTableProvider<CallingSocketStatistic> {

    public CallingSocketStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Sockets"),
            "views/network_socket_statistic.png",
            ProviderUtils.prependNetworkConnection(
                ProviderUtils.getSelfAndTotalSpec(
                    resourceName,
                    false,
                    SumBehavior.SUM_NONE,
                    I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this socket")))
        );

    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        // Indices 0 to 4 are the connection key columns; this bound must match getColumn and what
        // prependNetworkConnection adds.
        if (column >= 0 && column < 5) {
            return ProviderUtils.getEntry(this.statistic.getKey(entryIndex), column);
        }
        // Value columns follow the five key columns; for example, table column 5 becomes value
        // column 0.
        return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                     column - 5,
                                                                     this.statistic,
                                                                     this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column >= 0 && column < 5) {
            // The cast requires the key column to be a NetworkConnectionColumn, or a
            // ClassCastException is thrown.
            return ProviderUtils.getColumn((NetworkConnectionColumn)this.statistic.getKeyColumn(),
                                           column);
        }
        return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 5,
                                                                             this.statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Swaps the last element of this provider's resource name for a
        // CreateCallingSocketStatistic element under the same parent path.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingSocketStatistic());
    }

}
