/*
 * Shows blocking time and counts for each thread-annotation value, as a table with one row per
 * annotation key. The annotation context, derived from the resource name, supplies the title,
 * icon, key column texts and key name. It is also kept in a field so that getEntry can wrap each
 * key with it. Column 0 is the key column, and the other columns come from ProviderUtils with the
 * index reduced by one. The statistic is named by replacing the last resource-name element with a
 * create element that carries the annotation slot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingThreadAnnotationStatisticProvider
  extends
  SynchronizationTableProvider<BlockingCallingThreadAnnotationStatistic> {
  private final ThreadAnnotationContext context;

  public BlockingCallingThreadAnnotationStatisticProvider(final ResourceName resourceName) {
    // The context is looked up again for each text because an instance field cannot be read before
    // super returns; the field is filled only afterwards.
    super(
      resourceName,
      ThreadAnnotationUtil.getBlockingAnnotationTitle(resourceName),
      ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
      ProviderUtils.getBlockingSelfAndTotalSpec(
        resourceName,
        ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText(),
        ThreadAnnotationUtil.getContext(resourceName).getAffectingAnotherText(),
        false,
        SumBehavior.SUM_NONE)
        .prepend(ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
          ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
          41,
          NormalThreadAnnotation.class,
          ThreadAnnotationUtil.getContext(resourceName).getKey()));
    this.context = ThreadAnnotationUtil.getContext(resourceName);
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      // The key is turned into its string form and paired with the stored context, so the entry
      // carries the annotation it belongs to.
      return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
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
    // The slot is read from the resource name here, not from the stored context.
    final int slot = SnapshotResouceUtil.getAnnotationSlot(this.getResourceName());

    return this.getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingCallingThreadAnnotationStatistic(slot));
  }
}
