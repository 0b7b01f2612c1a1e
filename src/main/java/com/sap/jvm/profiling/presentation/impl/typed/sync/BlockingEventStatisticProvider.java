/*
 * Lists how long and how often each synchronization event was blocking, with one row per event
 * index. Unlike the thread-keyed providers, it uses the time-and-count spec, given two tooltip
 * texts, and prepends an Index column. Column 0 maps to the key, and later columns go to
 * ProviderUtils one index lower. The statistic is named by swapping the last element of this
 * provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingEventStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingEventStatisticProvider extends SynchronizationTableProvider<BlockingEventStatistic> {
  public BlockingEventStatisticProvider(final ResourceName resourceName) {
    super(
      resourceName,
      I18n._t(TextType.XTBS, "Blocking Events"),
      "views/synchronization_events.gif",
      ProviderUtils.getBlockingTimeAndCountSpec(
        resourceName,
        I18n._t(TextType.XTOL, "The total time this event was blocking anything"),
        I18n._t(TextType.XTOL, "The number of times this event was blocking anything")).prepend(
        I18n._t(TextType.XCOL, "Index"),
        I18n._t(TextType.XTOL, "The index of the blocking event"),
        41,
        NormalSynchronizationEventId.class,
        "synchronization_event_id"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      // The raw key is wrapped as an event id entry.
      return new NormalSynchronizationEventId(this.statistic.getKey(entryId));
    }

    // For example, view column 1 reaches ProviderUtils as spec column 0.
    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  @Override
  public Column getColumn(final int column) {
    if (column == 0) {
      return this.statistic.getKeyColumn();
    }

    return ProviderUtils.getColumn(column - 1, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Keeps the prefix of this provider's name and ends it with the element that creates the
    // blocking event statistic.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockingEventStatistic());
  }
}
