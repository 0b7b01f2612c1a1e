/*
 * Presents a per-host network statistic as a table. The constructor lets
 * ProviderUtils.prependNetworkHost put the host columns in front of the self-and-total spec.
 * getEntry and getColumn treat columns 0 and 1 as host columns built from the statistic key, and
 * shift all later indexes by two into ProviderUtils. getStatisticName names the statistic by
 * replacing the last element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledHostStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkHostColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledHostStatisticProvider extends NetworkTableProvider<CalledHostStatistic> {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledHostStatisticProvider}.
   */
  public CalledHostStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Hosts"), "views/network_host_statistic.gif", 
        ProviderUtils.prependNetworkHost(ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this host"))));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column >=0 && column < 2) {
      // Both host columns read the same row key; the column index passed along picks which part of
      // it is shown.
      return ProviderUtils.getEntry(statistic.getKey(entryId), column);
    } else {
      // The shift of two skips both host columns; for example, table column 4 reads spec column 2.
      return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if(columnIndex >= 0 && columnIndex < 2){
      return ProviderUtils.getColumn((NetworkHostColumn) statistic.getKeyColumn(), columnIndex);
    } else {
      return ProviderUtils.getColumn(columnIndex - 2, statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledHostStatistic());
  }

}
