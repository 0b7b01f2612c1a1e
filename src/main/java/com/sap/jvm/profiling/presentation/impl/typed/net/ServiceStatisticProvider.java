/*
 * Presents a network snapshot's per-service statistic as a table. Four service columns, added by
 * prependNetworkService, lead the table. The latency-aware socket value columns follow. Indices 0
 * to 3 are decoded from the service key, and higher indices are shifted down by four for
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.net.ServiceStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ServiceStatisticProvider extends NetworkTableProvider<ServiceStatistic> {
  public ServiceStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Services"), "views/network_service_statistic.png", 
      ProviderUtils.prependNetworkService(
          ProviderUtils.getSocketStatisticSpec(name, I18n.__("Entity, ex: ... times {0} was opened, ... time spent in reading from {0}",
            "a connection to this service"))));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // The bound 4 has to equal the number of service columns that prependNetworkService adds.
    if (column >= 0 && column < 4) {
      return ProviderUtils.getEntry(statistic.getKey(entryId), column);
    } else {
      // For example, table column 6 becomes value column 2.
      return ProviderUtils.getEntryWithLatencies(entryId, column - 4, (ValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex < 4) {
      // The key column is cast to NetworkServiceColumn so that each service part can be chosen by
      // index.
      return ProviderUtils.getColumn((NetworkServiceColumn)statistic.getKeyColumn(), columnIndex);
    } else {
      return ProviderUtils.getColumnWithLatencies(columnIndex - 4, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateServiceStatistic());
  }
}
