/*
 * Presents a network snapshot's open-socket statistic as a table. Five connection columns, added
 * by prependNetworkConnection, lead the table. The latency-aware socket value columns follow. The
 * statistic name carries over a filter that is stored in the provider's own last name element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.net.OpenSocketStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class OpenSocketStatisticProvider extends NetworkTableProvider<OpenSocketStatistic> {
  public OpenSocketStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Open Sockets"), "views/network_socket_statistic.png", 
      ProviderUtils.prependNetworkConnection(
          ProviderUtils.getSocketStatisticSpec(name, I18n.__("Entity, ex: ... times {0} was opened, ... time spent in reading from {0}",
            "this socket"))));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // The bound 5 must match the number of connection columns that prependNetworkConnection adds.
    if (column >= 0 && column < 5) {
      return ProviderUtils.getEntry(statistic.getKey(entryId), column);
    } else {
      // For example, table column 7 becomes latency-aware value column 2.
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
    // The last element must be the presentation-level creation element, or this cast throws
    // ClassCastException.
    Elements.CreateOpenSocketStatisticProvider createElement = (Elements.CreateOpenSocketStatisticProvider) getResourceName().getLastElement();
    ResourceName filterName = createElement.getName();
    // The fully qualified name tells the snapshot-level Elements apart from the imported
    // presentation-level one; the filter name is passed through unchanged.
    return getResourceName().stripLastElement()
      .addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateOpenSocketStatistic(filterName));
  }
}
