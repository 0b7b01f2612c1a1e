/*
 * Serves the allocation table that groups bytes and objects by thread-annotation value. Column 0
 * shows the annotation key. Every later column is shifted down by one and handed to ProviderUtils,
 * which reads it with the bytes-and-objects layout. The statistic is located by swapping the last
 * element of the resource name for one built from the annotation slot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends AllocationTableProvider<ThreadAnnotationStatistic> {

  private final ThreadAnnotationContext context;

  public ThreadAnnotationStatisticProvider(ResourceName name) {
    // The annotation column is prepended to the bytes-and-objects spec. That is why getEntry and
    // getColumn subtract one before calling ProviderUtils.
    super(
        name,
        ThreadAnnotationUtil.getAnnotationTitle(name),
        ThreadAnnotationUtil.getAnnotationIconKey(name),
        ProviderUtils
          .getBytesAndObjectsSpec(name)
          .prepend(
            ThreadAnnotationUtil.getContext(name).getColumnDescription(),
            ThreadAnnotationUtil.getContext(name).getToolTip         (),
            73,
            NormalThreadAnnotation.class,
            ThreadAnnotationUtil.getContext(name).getKey()
        )
    );

    this.context = ThreadAnnotationUtil.getContext(name);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // Column 0 wraps the row's key as text together with the annotation context. For example,
    // column 3 becomes ProviderUtils index 2, which is heap bytes.
    if (column == 0) {
      return new NormalThreadAnnotation(
        statistic.getKey(entryId).toString(),
        context
      );
    } else {
      return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn((ValueStatistic) statistic, columnIndex - 1);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    // The slot is read from this provider's resource name, and it picks which annotation statistic
    // to create.
    int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());

    return getResourceName()
        .stripLastElement()
        .addElement(new Elements.CreateThreadAnnotationStatistic(slot));
  }

}
