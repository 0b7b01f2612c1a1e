/*
 * Lists object monitors that anything was blocked on. Two leading columns, the monitor's object ID
 * and its class, are followed by the blocked time and count columns from ProviderUtils. The
 * constructor hands the spec to SynchronizationTableProvider. getEntry and getColumn split the row
 * key of the inherited statistic into object id and class for columns 0 and 1, and forward other
 * columns less two, so table column 3 is ProviderUtils column 1. getStatisticName derives the
 * backing statistic from this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Dynamic provider for a {@link BlockedMonitorStatistic}.
 */
public final class BlockedMonitorStatisticProvider extends
    SynchronizationTableProvider<BlockedMonitorStatistic>
{

  /**
   * Create a new blocked monitor statistic provider.
   * 
   * @param resourceName
   *          the resource name.
   */
  public BlockedMonitorStatisticProvider(final ResourceName resourceName)
  {
    // Class is prepended first and ID after it, leaving ID at index 0 and Class at index 1, the
    // order getEntry and getColumn use.
    super(resourceName,
          I18n._t(TextType.XTBS, "Blocked Monitors"),
          "views/monitors.gif",
          ProviderUtils.getBlockedTimeAndCountSpec(resourceName,
                                                   I18n._t(TextType.XTOL, "The total time anything was blocked on this monitor"),
                                                   I18n._t(TextType.XTOL, "The number of times anything was blocked on this monitor"))
                       .prepend(I18n._t(TextType.XCOL, "Class"),
                                I18n._t(TextType.XTOL, "The class of the object monitor"),
                                269,
                                NormalClass.class,
                                "class_name")
                       .prepend(I18n._t(TextType.XCOL, "ID"),
                                I18n._t(TextType.XTOL, "The object monitor id"),
                                257,
                                NormalMonitorId.class,
                                "monitor_id"));
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getEntry(int, int)
   */
  @Override
  public ProviderEntry getEntry(final int row, final int column)
  {
    if (column == 0)
    {
      // One key carries both parts of the monitor's identity; column 0 reads its object id.
      return new NormalMonitorId(statistic.getKey(row).getObjectId());
    }
    else if (column == 1)
    {
      // Column 1 reads the class object from the same key.
      return new NormalClass(statistic.getKey(row).getClassObject());
    }
    else
    {
      // delegate to ProviderUtils
      return ProviderUtils.getEntry(row, column - 2, statistic, this);
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationTableProvider#getColumn(int)
   */
  @Override
  public Column getColumn(final int column)
  {
    if (column == 0)
    {
      // The key column must be a MonitorObjectColumn, which exposes separate sub-columns for
      // object id and class; any other key column type throws ClassCastException here and in the
      // next branch.
      return ((MonitorObjectColumn)statistic.getKeyColumn()).getObjectIdColumn();
    }
    else if (column == 1)
    {
      return ((MonitorObjectColumn)statistic.getKeyColumn()).getClassColumn();
    }
    else
    {
      // delegate to ProviderUtils
      return ProviderUtils.getColumn(column - 2, statistic);
    }
  }

  /**
   * Replaces the last element of this provider's resource name with the element that creates the
   * blocked monitor statistic.
   */
  @Override
  protected ResourceName getStatisticName()
  {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateBlockedMonitorStatistic());
  }

}
