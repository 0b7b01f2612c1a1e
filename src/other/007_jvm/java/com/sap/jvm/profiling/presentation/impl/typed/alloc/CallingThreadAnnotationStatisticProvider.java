/*
 * Shows allocation values grouped by the thread annotation in one annotation slot, as a flat
 * table. Column 0 holds the annotation key, and the self/total columns after it are filled by
 * ProviderUtils from the inherited statistic. The title, icon, column text and key come from the
 * thread-annotation context for the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadAnnotationStatisticProvider extends AllocationTableProvider<CallingThreadAnnotationStatistic> {
  /**
   * Cached at construction so that each row's annotation entry can use it without another lookup.
   */
  private final ThreadAnnotationContext context;

  public CallingThreadAnnotationStatisticProvider(ResourceName resourceName) {
    // The annotation column is prepended to the self/total spec, so the statistic's own columns
    // start at index 1.
    super(resourceName, ThreadAnnotationUtil.getAnnotationTitle(resourceName), ThreadAnnotationUtil.getAnnotationIconKey(resourceName), ProviderUtils.getSelfAndTotalSpec(
      resourceName, ThreadAnnotationUtil.getContext(resourceName).getPerformedByText(), false, false
    ).prepend(
      ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
      ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
      1,
      true,
      NormalThreadAnnotation.class,
      ThreadAnnotationUtil.getContext(resourceName).getKey(),
      true,
      true
    ));
    this.context = ThreadAnnotationUtil.getContext(resourceName);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The key object is passed on as its string form, together with the cached context.
      return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
    }

    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    // Index 0 is the statistic's key column, and higher indexes are shifted down by one to match
    // the spec built in the constructor.
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }

    return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The annotation slot is read from this provider's resource name, so each slot gets its own
    // statistic element.
    int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadAnnotationStatistic(slot));
  }
}
