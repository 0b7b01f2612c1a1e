/*
 * Lists blocking time and counts per thread, where each key carries both an id and a name. Two
 * columns are prepended to the shared blocking spec. getEntry and getColumn split the single
 * composite key into those two leading columns, so each spec column sits two places further right.
 * Values beyond the key come from ProviderUtils with the shifted index, and the statistic is found
 * under a resource name derived from this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingThreadIdStatisticProvider
  extends SynchronizationTableProvider<BlockingCallingThreadIdStatistic> {
  public BlockingCallingThreadIdStatisticProvider(final ResourceName resourceName) {
    // prepend is called twice. The ID column, added last, sits at index 0 and the Name column at
    // index 1, which is the order getEntry and getColumn use.
    super(
      resourceName,
      I18n._t(TextType.XTBS, "Blocking Threads By ID"),
      "views/thread_statistic.gif",
      ProviderUtils.getBlockingSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running",
        "this thread"), I18n.__("blocked Entity, ex: something was blocking {0}", "another thread"), false,
        SumBehavior.SUM_NONE)
        .prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"),
          9, NormalThreadName.class, "thread_name")
        .prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The id of the thread"),
          8225, NormalThreadId.class, "thread_id"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      return new NormalThreadId(this.statistic.getKey(entryId).getId());
    } else if (column == 1) {
      return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
    }
    // Two key columns come before the spec, so view column 4 maps to spec column 2.
    return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
  }

  @Override
  public Column getColumn(final int column) {
    if (column == 0) {
      // The key column is cast to the composite id-and-name type. Any other column type would
      // throw ClassCastException here and on the name branch.
      return ((ThreadIdAndNameColumn) this.statistic.getKeyColumn()).getIdColumn();
    } else if (column == 1) {
      return ((ThreadIdAndNameColumn) this.statistic.getKeyColumn()).getNameColumn();
    }
    return ProviderUtils.getColumn(column - 2, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    return this.getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingCallingThreadIdStatistic());
  }
}
