/*
 * Presents a network snapshot's detailed socket statistic as a table. A socket-id column comes
 * first and is followed by the detailed value columns. The id entry is built from two parts of the
 * row key, its id and its index. All other columns are delegated to the detailed variants of the
 * ProviderUtils helpers.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.DetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class DetailedSocketStatisticProvider extends NetworkTableProvider<DetailedSocketStatistic> {
  public DetailedSocketStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Sockets (Detailed)"), "views/network_socket_statistic.png", 
      ProviderUtils.getDetailedSocketStatisticSpec(name)
      .prepend(I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "A unique ID for the socket access"), 73, NormalSocketId.class,
        "socket_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The key is fetched twice, once for its id and once for its index, and both go into the
      // entry so that separate accesses to one socket stay apart.
      return new NormalSocketId(statistic.getKey(entryId).getId(), statistic.getKey(entryId).getIndex());
    } else {
      // Uses the detailed helpers on a plain ValueStatistic; table column 1 maps to detailed
      // column 0.
      return ProviderUtils.getEntryDetailed(entryId, column - 1, (ValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumnDetailed(columnIndex - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateDetailedSocketStatistic());
  }
}
