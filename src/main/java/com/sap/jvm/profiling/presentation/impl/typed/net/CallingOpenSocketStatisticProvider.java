/*
 * Presents open-socket statistics as a table: five connection columns, then self and total value
 * columns. The constructor puts the connection columns in front of the value spec. getEntry and
 * getColumn split the index at 5: columns 0 to 4 come from the row's connection key, and later
 * ones, shifted down by 5, come from the value statistic. Unlike the other table providers shown,
 * getStatisticName copies a nested resource name from this provider's own last element into the
 * element that creates the statistic.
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

public final class CallingOpenSocketStatisticProvider extends NetworkTableProvider<CallingOpenSocketStatistic> {
    
    public CallingOpenSocketStatisticProvider(ResourceName resourceName) {
        super(resourceName, 
                I18n._t(I18n.TextType.XTBS, "Open Sockets"), 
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
        // Value columns start after the five connection columns, so column 7 reads value column 2;
        // the statistic must be a SelfAndTotalValueStatistic.
        return ProviderUtils.getEntry(row, column - 5, (SelfAndTotalValueStatistic)statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < 5) {
            // Casting the key column to NetworkConnectionColumn lets ProviderUtils select one of
            // the five connection sub-columns by index.
            NetworkConnectionColumn col = (NetworkConnectionColumn)statistic.getKeyColumn();
            return ProviderUtils.getColumn(col, columnIndex);
        }
        return ProviderUtils.getColumn(columnIndex - 5, (SelfAndTotalValueStatistic)statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // The last resource-name element must be the presentation-level
        // CreateCallingOpenSocketStatisticProvider, or this cast throws ClassCastException.
        Elements.CreateCallingOpenSocketStatisticProvider providerElement = 
                (Elements.CreateCallingOpenSocketStatisticProvider)getResourceName().getLastElement();
        // The nested name carried by the provider element becomes the argument of the statistic
        // element.
        ResourceName nestedSpec = providerElement.getName();
        // The snapshot-level element is written fully qualified because the imported Elements
        // class is the presentation one.
        return getResourceName().stripLastElement().addElement(
                new com.sap.jvm.profiling.snapshot.net.Elements.CreateCallingOpenSocketStatistic(nestedSpec));
    }

}
