/*
 * Presents calling-service network statistics as a table: four columns describe each service, and
 * the rest hold self and total values. The constructor puts the service columns in front of the
 * self-and-total spec. getEntry and getColumn split every index at 4: lower indexes come from the
 * row's service key, and higher ones, reduced by 4, come from the value statistic in the inherited
 * statistic field. getStatisticName names the statistic that field holds.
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

public final class CallingServiceStatisticProvider extends NetworkTableProvider<CallingServiceStatistic> {

    public CallingServiceStatisticProvider(ResourceName resourceName) {
        super(resourceName, 
            I18n._t(I18n.TextType.XTBS, "Services"), 
            "views/network_service_statistic.png", 
            ProviderUtils.prependNetworkService(ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this service")))
        );
    }

    @Override
    public ProviderEntry getEntry(int row, int column) {
        // the first four columns describe the service itself
        if (column >= 0 && column < 4) {
            return ProviderUtils.getEntry(statistic.getKey(row), column);
        }
        // Value columns begin after the four service columns, so column 6 reads value column 2;
        // the cast requires a SelfAndTotalValueStatistic.
        return ProviderUtils.getEntry(row, column - 4, (SelfAndTotalValueStatistic)statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < 4) {
            // The cast to NetworkServiceColumn lets ProviderUtils choose one of the four service
            // sub-columns by index.
            NetworkServiceColumn col = (NetworkServiceColumn)statistic.getKeyColumn();
            return ProviderUtils.getColumn(col, columnIndex);
        }
        return ProviderUtils.getColumn(columnIndex - 4, (SelfAndTotalValueStatistic)statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // The provider's last resource-name element is replaced with the element that creates the
        // calling-service statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingServiceStatistic());
    }

}
