/*
 * Supplies a flat table of network operations grouped by host, read from a CallingHostStatistic.
 * The column spec is the self-and-total value spec with host columns added in front by
 * ProviderUtils.prependNetworkHost. getEntry and getColumn split on the same boundary: indices 0
 * and 1 belong to the host key and the rest to the values. getStatisticName names the statistic
 * resource that the base table provider reads rows from.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingHostStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkHostColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingHostStatisticProvider
extends NetworkTableProvider<CallingHostStatistic> {
    public CallingHostStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Hosts"),
            "views/network_host_statistic.gif",
            ProviderUtils.prependNetworkHost(ProviderUtils.getSelfAndTotalSpec(resourceName,
                                                                               false,
                                                                               SumBehavior.SUM_NONE,
                                                                               I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this host")))
        );
    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        // Indices 0 and 1 are the two host key columns; this bound must match getColumn and the
        // number of columns that prependNetworkHost adds.
        if (column >= 0 && column < 2) {
            return ProviderUtils.getEntry(this.statistic.getKey(entryIndex), column);
        }
        // Value columns start after the two key columns; for example, table column 3 becomes value
        // column 1.
        return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                     column - 2,
                                                                     this.statistic,
                                                                     this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column >= 0 && column < 2) {
            // The cast requires the statistic's key column to be a NetworkHostColumn; any other
            // type makes it throw ClassCastException.
            return ProviderUtils.getColumn((NetworkHostColumn)this.statistic.getKeyColumn(),
                                           column);
        }
        return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 2,
                                                                             this.statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Derives the statistic's name by replacing the last element of this provider's resource
        // name with a CreateCallingHostStatistic element.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingHostStatistic());
    }
}
