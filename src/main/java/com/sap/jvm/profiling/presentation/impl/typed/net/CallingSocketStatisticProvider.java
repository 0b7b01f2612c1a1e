/*
 * Presents calling-socket network statistics as a table: five connection columns, then self and
 * total value columns. The constructor puts the connection columns in front of the self-and-total
 * spec. getEntry and getColumn split each index at 5: columns 0 to 4 come from the row's
 * connection key, and the rest, reduced by 5, come from the value statistic in the inherited
 * statistic field. getStatisticName names which statistic is loaded.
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

public final class CallingSocketStatisticProvider extends NetworkTableProvider<CallingSocketStatistic>{
    
    public CallingSocketStatisticProvider(ResourceName resourceName) {
        super(
                resourceName, 
                I18n._t(I18n.TextType.XTBS, "Sockets"), 
                "views/network_socket_statistic.png", 
                ProviderUtils.prependNetworkConnection(ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this socket")))  
            );
    }

    @Override
    public ProviderEntry getEntry(int row, int column) {
        // the first five columns describe the connection itself
        if (column >= 0 && column < 5) {
            return ProviderUtils.getEntry(statistic.getKey(row), column);
        }
        // After the five connection columns, column 5 reads value column 0; the statistic must be
        // a SelfAndTotalValueStatistic or the cast fails.
        return ProviderUtils.getEntry(row, column - 5, (SelfAndTotalValueStatistic)statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < 5) {
            // Casting to NetworkConnectionColumn lets ProviderUtils pick one of the five
            // connection sub-columns by index.
            NetworkConnectionColumn col = (NetworkConnectionColumn)statistic.getKeyColumn();
            return ProviderUtils.getColumn(col, columnIndex);
        }
        return ProviderUtils.getColumn(columnIndex - 5, (SelfAndTotalValueStatistic)statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Unlike the open-socket provider, this one passes no nested name; it only swaps the last
        // element for the calling-socket statistic element.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingSocketStatistic());
    }

}
