/*
 * Supplies a table of socket statistics read from a CallingOpenSocketStatistic, with five
 * connection key columns added by ProviderUtils.prependNetworkConnection in front of the
 * self-and-total values. getEntry and getColumn split indices at 5 in the same way. Unlike the
 * plain socket provider, the statistic name carries a filter: getStatisticName reads a
 * ResourceName stored in this provider's own last resource element and passes it on to the
 * snapshot-side create element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingOpenSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingOpenSocketStatisticProvider
extends NetworkTableProvider<CallingOpenSocketStatistic> {

    public CallingOpenSocketStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Open Sockets"),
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
        // Indices 0 through 4 are the connection key columns; this bound must match getColumn and
        // what prependNetworkConnection adds.
        if (column >= 0 && column < 5) {
            return ProviderUtils.getEntry(this.statistic.getKey(entryIndex), column);
        }
        // Value columns follow the five key columns; for example, table column 6 becomes value
        // column 1.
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
    @SuppressWarnings("rawtypes")
    protected ResourceName getStatisticName() {
        // The resource name must end in a presentation-side
        // CreateCallingOpenSocketStatisticProvider element; any other last element makes this cast
        // throw ClassCastException.
        final Elements.CreateCallingOpenSocketStatisticProvider createElement = (Elements.CreateCallingOpenSocketStatisticProvider)this.getResourceName().getLastElement();
        // The name held by that element is passed through unchanged as the filter for the
        // statistic.
        final ResourceName filterName = createElement.getName();
        // The fully qualified name is needed because the imported Elements is the
        // presentation-side class, while the statistic's create element lives in the snapshot
        // package.
        return this.getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateCallingOpenSocketStatistic(filterName));
    }

}
