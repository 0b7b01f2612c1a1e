/*
 * Shows, for each value of a thread annotation, how long and how often threads carrying it were
 * blocking. The annotation context, taken from the resource name, supplies the title, icon, key
 * column texts and slot. Its column description is also inserted into both tooltip texts of the
 * time-and-count spec. The context is kept in a field: getEntry pairs it with the string form of
 * each key, and getStatisticName reads the slot from it. Columns after the key go to ProviderUtils
 * one index lower.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingThreadAnnotationStatisticProvider
  extends
  SynchronizationTableProvider<BlockingThreadAnnotationStatistic> {
  private ThreadAnnotationContext annotationContext;

  public BlockingThreadAnnotationStatisticProvider(final ResourceName resourceName) {
    // getContext is called repeatedly because fields cannot be read before super returns. The {0}
    // placeholder in each tooltip is filled with the annotation's column description.
    super(
      resourceName,
      ThreadAnnotationUtil.getBlockingAnnotationTitle(resourceName),
      ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
      ProviderUtils.getBlockingTimeAndCountSpec(
        resourceName,
        I18n._t(TextType.XTOL,
          "The total time a thread with this {0}-annotation was blocking anything",
          new Object[]{ThreadAnnotationUtil.getContext(resourceName).getColumnDescription()}),
        I18n._t(TextType.XTOL,
          "The number of times a thread with this {0}-annotation was blocking anything",
          new Object[]{ThreadAnnotationUtil.getContext(resourceName).getColumnDescription()})).prepend(
        ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
        ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
        41,
        NormalThreadAnnotation.class,
        ThreadAnnotationUtil.getContext(resourceName).getKey()));
    // getEntry and getStatisticName both dereference this field, so it must be set here before
    // either of them runs.
    this.annotationContext = ThreadAnnotationUtil.getContext(resourceName);
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.annotationContext);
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
    // The slot comes from the stored context, whereas the calling-annotation provider reads it
    // from the resource name.
    return this.getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingThreadAnnotationStatistic(this.annotationContext.getSlot()));
  }
}
