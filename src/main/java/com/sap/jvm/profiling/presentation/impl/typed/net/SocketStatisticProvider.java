/*
 * Presents a network snapshot's per-socket statistic as a table. Five connection columns lead the
 * table. The latency-aware socket value columns follow. The layout and the index shifting are the
 * same as for open sockets, but the statistic is created without a filter.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.net.SocketStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class SocketStatisticProvider extends NetworkTableProvider<SocketStatistic> {
  public SocketStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Sockets"), "views/network_socket_statistic.png", 
      ProviderUtils.prependNetworkConnection(
          ProviderUtils.getSocketStatisticSpec(name, I18n.__("Entity, ex: ... times {0} was opened, ... time spent in reading from {0}",
            "this socket"))));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // The bound 5 must match the columns that prependNetworkConnection adds to the spec.
    if (column >= 0 && column < 5) {
      return ProviderUtils.getEntry(statistic.getKey(entryId), column);
    } else {
      // Table column 5 is the first value column, at index 0.
      return ProviderUtils.getEntryWithLatencies(entryId, column - 5, (ValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex < 5) {
      return ProviderUtils.getColumn((NetworkConnectionColumn)statistic.getKeyColumn(), columnIndex);
    } else {
      return ProviderUtils.getColumnWithLatencies(columnIndex - 5, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    // Appends the unfiltered socket-statistic creation element to the parent path.
    return getResourceName().stripLastElement().addElement(new Elements.CreateSocketStatistic());
  }
}
