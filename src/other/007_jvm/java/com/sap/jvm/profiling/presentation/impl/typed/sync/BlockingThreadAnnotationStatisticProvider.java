/*
 * Presents blocking statistics grouped by a thread annotation, as a table with one annotation
 * column followed by the blocking time and count columns from ProviderUtils. The column header,
 * tooltip, title and icon, and the annotation description used in the value tooltips, all come
 * from the ThreadAnnotationContext for the resource name. The constructor also keeps that context
 * for building entries and for naming the statistic, whose creation element takes the context's
 * slot and replaces the last element of the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingThreadAnnotationStatisticProvider extends
  SynchronizationTableProvider<BlockingThreadAnnotationStatistic>
{
  private ThreadAnnotationContext annotationContext;

  public BlockingThreadAnnotationStatisticProvider(ResourceName resourceName)
  {
    // The context is fetched inline for every argument because fields cannot be used before the
    // super call; its column description is passed along with both tooltip texts that contain {0}.
    super(resourceName, ThreadAnnotationUtil.getBlockingAnnotationTitle(resourceName),
      ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
      ProviderUtils.getBlockingTimeAndCountSpec(resourceName, I18n._t(I18n.TextType.XTOL,
        "The total time a thread with this {0}-annotation was blocking anything",
        ThreadAnnotationUtil.getContext(resourceName).getColumnDescription()), I18n._t(I18n.TextType.XTOL,
        "The number of times a thread with this {0}-annotation was blocking anything",
        ThreadAnnotationUtil.getContext(resourceName).getColumnDescription())).prepend(
        ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
        ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 269, NormalThreadAnnotation.class,
        ThreadAnnotationUtil.getContext(resourceName).getKey()));
    this.annotationContext = ThreadAnnotationUtil.getContext(resourceName);

  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {

    if(column == 0)
    {
      // Each entry pairs the key's toString text with the same context that supplied the column
      // labels.
      return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), annotationContext);
    }
    return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      return ((BlockingThreadAnnotationStatistic)statistic).getKeyColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // The slot comes from the context stored in the constructor, so it matches the annotation
    // whose labels were used for the columns.
    return getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingThreadAnnotationStatistic(this.annotationContext.getSlot()));
  }

}
