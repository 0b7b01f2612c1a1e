/*
 * Lists blocking time and counts per object monitor, where each key carries an object id and a
 * class. The time-and-count spec gets a Class column and then an ID column prepended, which puts
 * ID at index 0 and Class at index 1. getEntry and getColumn both split the composite key into
 * those two columns. Anything further is passed to ProviderUtils with the index reduced by two.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingMonitorStatisticProvider extends SynchronizationTableProvider<BlockingMonitorStatistic> {
  public BlockingMonitorStatisticProvider(final ResourceName resourceName) {
    super(
      resourceName,
      I18n._t(TextType.XTBS, "Blocking Monitors"),
      "views/monitors.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(
        resourceName,
        I18n._t(TextType.XTOL, "The total time this monitor was blocking anything"),
        I18n._t(TextType.XTOL, "The number of times this monitor was blocking anything")).prepend(
        I18n._t(TextType.XCOL, "Class"),
        I18n._t(TextType.XTOL, "The class of the object monitor"),
        9,
        NormalClass.class,
        "class_name").prepend(
        I18n._t(TextType.XCOL, "ID"),
        I18n._t(TextType.XTOL, "The object monitor id"),
        8225,
        NormalMonitorId.class,
        "monitor_id"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      // Both leading columns read the same key object and take a different part of it for each.
      return new NormalMonitorId(this.statistic.getKey(entryId).getObjectId());
    } else if (column == 1) {
      return new NormalClass(this.statistic.getKey(entryId).getClassObject());
    }

    return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
  }

  @Override
  public Column getColumn(final int column) {
    if (column == 0) {
      // The key column must be a MonitorObjectColumn. Its object-id sub-column backs view column
      // 0, and its class sub-column backs view column 1.
      final MonitorObjectColumn monitorObjectColumn = (MonitorObjectColumn) this.statistic.getKeyColumn();
      return monitorObjectColumn.getObjectIdColumn();
    } else if (column == 1) {
      final MonitorObjectColumn monitorObjectColumn = (MonitorObjectColumn) this.statistic.getKeyColumn();
      return monitorObjectColumn.getClassColumn();
    }

    // For example, view column 2 becomes spec column 0.
    return ProviderUtils.getColumn(column - 2, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Derives the statistic's resource name by replacing the last element of this provider's name.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockingMonitorStatistic());
  }
}
