/*
 * Presents blocking statistics of calling threads grouped by a thread annotation, as a table with
 * one annotation column followed by the self and total value columns from ProviderUtils. Title,
 * icon, header and tooltip all come from the ThreadAnnotationContext that ThreadAnnotationUtil
 * derives from the resource name. The constructor keeps that context so each annotation entry is
 * built with it. getStatisticName reads the annotation slot from the resource name and puts a
 * creation element for that slot in place of the name's last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Content provider for blocking calling thread statistics aggregated by annotation.
 */
public final class BlockingCallingThreadAnnotationStatisticProvider extends
  SynchronizationTableProvider<BlockingCallingThreadAnnotationStatistic>
{

  private final ThreadAnnotationContext context;

  /**
   * Create a new calling thread annotation statistic provider
   * @param resourceName the resource name of the statistic
   */
  public BlockingCallingThreadAnnotationStatisticProvider(ResourceName resourceName)
  {
    // The context is looked up again for each argument because instance fields cannot be read
    // before the super call returns; the field is only assigned afterwards.
    super(resourceName, ThreadAnnotationUtil.getBlockingAnnotationTitle(resourceName),
      ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
      ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
        ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText(),
        ThreadAnnotationUtil.getContext(resourceName).getAffectingAnotherText(), false).prepend(
        ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
        ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 269, NormalThreadAnnotation.class,
        ThreadAnnotationUtil.getContext(resourceName).getKey()));
    this.context = ThreadAnnotationUtil.getContext(resourceName);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if(column == 0)
    {
      // The key is turned into text with toString and paired with the saved context, so each entry
      // carries the same context that labelled the column header.
      return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
    }
    // Columns from 1 upward map onto the self and total value columns counted from 0; for example,
    // column 2 becomes value column 1.
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if(columnIndex == 0)
    {
      return ((BlockingCallingThreadAnnotationStatistic)statistic).getKeyColumn();
    }
    else
    {
      return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    return getResourceName().stripLastElement().addElement(
      new Elements.CreateBlockingCallingThreadAnnotationStatistic(slot));
  }
}
