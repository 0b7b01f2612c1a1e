/*
 * Lists blocking time and counts per thread name, with one row per distinct name key. A Name
 * column is prepended to the shared blocking self-and-total spec. Column 0 is the name, and each
 * later view column maps through ProviderUtils to the spec one index lower. The backing statistic
 * is found under a resource name built from this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingThreadNameStatisticProvider
  extends
  SynchronizationTableProvider<BlockingCallingThreadNameStatistic> {
  public BlockingCallingThreadNameStatisticProvider(final ResourceName resourceName) {
    super(
      resourceName,
      I18n._t(TextType.XTBS, "Blocking Threads By Name"),
      "views/thread_statistic.gif",
      ProviderUtils.getBlockingSelfAndTotalSpec(
        resourceName,
        I18n.__("Entity, ex: total time {0} was running", "this thread"),
        I18n.__("blocked Entity, ex: something was blocking {0}", "another thread"),
        false,
        SumBehavior.SUM_NONE).prepend(
        I18n._t(TextType.XCOL, "Name"),
        I18n._t(TextType.XTOL, "The name of the thread"),
        41,
        NormalThreadName.class,
        "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      // The key is passed directly as the name. The id provider, by contrast, extracts the name
      // from a composite key.
      return new NormalThreadName(this.statistic.getKey(entryId));
    }
    // For example, view column 2 reaches ProviderUtils as spec column 1.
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
    // Swaps the last element of this provider's resource name for the element that creates the
    // by-name statistic.
    return this.getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingCallingThreadNameStatistic());
  }
}
