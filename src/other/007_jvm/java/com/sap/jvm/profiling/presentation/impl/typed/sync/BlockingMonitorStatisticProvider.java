/*
 * Presents blocking statistics keyed by object monitor, as a table with the monitor's object id,
 * then its class, then the blocking time and count columns from ProviderUtils. Both leading
 * columns come from one key. getEntry reads the key's object id or class object, and getColumn
 * reads the matching sub-column of the MonitorObjectColumn behind the key column. Higher indices
 * go to ProviderUtils less 2. getStatisticName replaces the last element of the resource name with
 * the element that creates this statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider that exposes monitor statistics provided by the {@link BlockingMonitorStatistic}.
 */
public final class BlockingMonitorStatisticProvider extends SynchronizationTableProvider<BlockingMonitorStatistic>
{

  public BlockingMonitorStatisticProvider(ResourceName resourceName)
  {
    // The ID column is prepended after the class column, so the order is id, class, values, which
    // is the order getEntry and getColumn assume.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocking Monitors"), "views/monitors.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(
        resourceName,
        I18n._t(I18n.TextType.XTOL,
          "The total time this monitor was blocking anything"),
        I18n._t(I18n.TextType.XTOL, "The number of times this monitor was blocking anything")).prepend(
        I18n._t(I18n.TextType.XCOL, "Class"),
        I18n._t(I18n.TextType.XTOL, "The class of the object monitor"), 269, NormalClass.class, "class_name")
        .prepend(I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "The object monitor id"), 257,
          NormalMonitorId.class, "monitor_id"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {

    if(column == 0)
    {
      return new NormalMonitorId(statistic.getKey(entryId).getObjectId());
    }
    if(column == 1)
    {
      return new NormalClass(statistic.getKey(entryId).getClassObject());
    }
    // Columns 0 and 1 come from the same key; from column 2 onward the index is reduced by 2, so
    // column 2 is value column 0.
    return ProviderUtils.getEntry(entryId, column - 2, (ValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      // The key column must be a MonitorObjectColumn for this cast to succeed; otherwise a
      // ClassCastException is thrown.
      return ((MonitorObjectColumn)((BlockingMonitorStatistic)statistic).getKeyColumn()).getObjectIdColumn();
    }
    if(columnIndex == 1)
    {
      return ((MonitorObjectColumn)((BlockingMonitorStatistic)statistic).getKeyColumn()).getClassColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 2, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingMonitorStatistic());
  }

}
