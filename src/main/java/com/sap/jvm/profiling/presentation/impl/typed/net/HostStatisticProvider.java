/*
 * Presents a network snapshot's per-host statistic as a table. Two host columns, added by
 * prependNetworkHost, lead the table. The socket value columns with latencies follow them. Entries
 * and columns for indices 0 and 1 are decoded from the host key, and the rest are delegated with
 * the index shifted by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.HostStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkHostColumn;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class HostStatisticProvider extends NetworkTableProvider<HostStatistic> {
  public HostStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Hosts"), "views/network_host_statistic.gif", 
      ProviderUtils.prependNetworkHost(
          ProviderUtils.getSocketStatisticSpec(name, I18n.__("Entity, ex: ... times {0} was opened, ... time spent in reading from {0}",
            "a connection to this host"))));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // The bound 2 has to match the number of columns that prependNetworkHost adds, or the value
    // columns would be off by the difference.
    if (column >= 0 && column < 2) {
      return ProviderUtils.getEntry(statistic.getKey(entryId), column);
    } else {
      // For example, table column 5 becomes latency-aware value column 3.
      return ProviderUtils.getEntryWithLatencies(entryId, column - 2, (ValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex < 2) {
      // The key column is cast to NetworkHostColumn so that ProviderUtils can pick the host
      // sub-column by index.
      return ProviderUtils.getColumn((NetworkHostColumn)statistic.getKeyColumn(), columnIndex);
    } else {
      return ProviderUtils.getColumnWithLatencies(columnIndex - 2, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateHostStatistic());
  }
}
