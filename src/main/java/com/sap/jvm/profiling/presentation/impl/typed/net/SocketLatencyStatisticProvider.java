/*
 * Presents a network snapshot's roundtrip-delay statistic as a table. Two latency-index columns
 * lead the table. Only the latency value columns follow, read through the "LatenciesOnly" helpers
 * with the index shifted by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.SocketLatencyStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class SocketLatencyStatisticProvider extends NetworkTableProvider<SocketLatencyStatistic> {
  public SocketLatencyStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Roundtrip Delays"), "views/network_roundtrip.png", 
      ProviderUtils.prependNetworkLatencyIndex(ProviderUtils.getSocketLatencyStatisticSpec(name)));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // Indices 0 and 1 are the two leading latency-index columns.
    if (column >= 0 && column < 2) {
      return ProviderUtils.getEntry(statistic.getKey(entryId), column);
    } else {
      // For example, table column 4 becomes latency column 2.
      return ProviderUtils.getEntryWithLatenciesOnly(entryId, column - 2, (ValueStatistic) statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex >= 0 && columnIndex < 2) {
      // Columns 0 and 1 both return the whole key column, not a separate part for each index.
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumnWithLatenciesOnly(columnIndex - 2, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateSocketLatencyStatistic());
  }
}
