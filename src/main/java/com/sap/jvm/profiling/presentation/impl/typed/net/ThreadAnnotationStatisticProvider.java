/*
 * Presents a network snapshot's per-thread-annotation statistic as a table. The annotation key
 * forms column 0, built with the resolved annotation context, and the base network value columns
 * follow it. Unlike the calling-thread variant, its values are read as a plain ValueStatistic
 * without self and total splitting. The context slot chooses which annotation statistic the name
 * refers to.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends NetworkTableProvider<ThreadAnnotationStatistic> {
  private final ThreadAnnotationContext context;

  public ThreadAnnotationStatisticProvider(ResourceName name) {
    super(name, ThreadAnnotationUtil.getAnnotationTitle(name), ThreadAnnotationUtil.getAnnotationIconKey(name),
      ProviderUtils.getNetStatisticBaseSpec(name, ThreadAnnotationUtil.getContext(name).getPerformedByText())
      .prepend(ThreadAnnotationUtil.getContext(name).getColumnDescription(), ThreadAnnotationUtil.getContext(name).getToolTip(), 73, NormalThreadAnnotation.class,
        ThreadAnnotationUtil.getContext(name).getKey()));
    // The context is kept in a final field because both getEntry and getStatisticName need it
    // after construction.
    this.context = ThreadAnnotationUtil.getContext(name);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The key is turned into text with toString and paired with the context, which supplies how
      // the annotation is shown.
      return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
    } else {
      // Table column 1 maps to base value column 0 of the plain ValueStatistic.
      return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    // The slot from the context selects which annotation statistic the snapshot creates.
    return getResourceName().stripLastElement()
      .addElement(new Elements.CreateThreadAnnotationStatistic(context.getSlot()));
  }
}
