/*
 * Presents a detailed per-socket network statistic as a table. The constructor takes the detailed
 * self-and-total column spec from ProviderUtils and prepends a socket ID column, so the table has
 * one column more than that spec. getEntry and getColumn serve column 0 from the key of the
 * inherited statistic and pass every other index, reduced by one, to ProviderUtils.
 * getStatisticName names that statistic by replacing the last element of this provider's resource
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledDetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledDetailedSocketStatisticProvider extends NetworkTableProvider<CalledDetailedSocketStatistic> {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledDetailedSocketStatisticProvider}.
   */
  public CalledDetailedSocketStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Sockets (Detailed)"), "views/network_socket_statistic.png", ProviderUtils.getSelfAndTotalDetailedSpec(
      resourceName, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this socket")).prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "A unique ID for the socket access"), 73, NormalSocketId.class, "socket_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The socket entry is built from two parts of the same row key: its id and its index.
      return new NormalSocketId(statistic.getKey(entryId).getId(), statistic.getKey(entryId).getIndex());
    } else {
      // Subtracting one undoes the prepended ID column; for example, table column 3 reads spec
      // column 2.
      return ProviderUtils.getEntryDetailed(entryId, column - 1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumnDetailed(columnIndex - 1, statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledDetailedSocketStatistic());
  }

}
