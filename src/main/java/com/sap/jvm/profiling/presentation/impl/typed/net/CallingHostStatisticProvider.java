/*
 * Presents the calling-host network statistic as a table: two columns describe each host, and the
 * remaining columns hold self and total values. The constructor builds the column spec by putting
 * the host columns in front of the self-and-total spec. getEntry and getColumn split every column
 * index at 2: lower indexes go to the row's host key, and higher ones, shifted down by 2, go to
 * the value statistic in the inherited statistic field. getStatisticName decides which statistic
 * that field holds.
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

public final class CallingHostStatisticProvider extends NetworkTableProvider<CallingHostStatistic>{

    public CallingHostStatisticProvider(ResourceName resourceName) {
        super(resourceName, 
            I18n._t(I18n.TextType.XTBS, "Hosts"), 
            "views/network_host_statistic.gif", 
            ProviderUtils.prependNetworkHost(ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}" , "this host")))
        );
    }

    @Override
    public ProviderEntry getEntry(int row, int column) {
        // the first two columns describe the host itself
        if (column >= 0 && column < 2) {
            return ProviderUtils.getEntry(statistic.getKey(row), column);
        }
        // Value columns are shifted past the two host columns, so column 5 reads value column 3;
        // the cast fails unless the loaded statistic is a SelfAndTotalValueStatistic.
        return ProviderUtils.getEntry(row, column - 2, (SelfAndTotalValueStatistic)statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < 2) {
            // The key column is cast to NetworkHostColumn so that ProviderUtils can pick one of
            // the two host sub-columns by index.
            NetworkHostColumn col = (NetworkHostColumn)statistic.getKeyColumn();
            return ProviderUtils.getColumn(col, columnIndex);
        }
        return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic)statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Swaps the last element of this provider's resource name for the element that creates the
        // calling-host statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingHostStatistic());
    }
}
