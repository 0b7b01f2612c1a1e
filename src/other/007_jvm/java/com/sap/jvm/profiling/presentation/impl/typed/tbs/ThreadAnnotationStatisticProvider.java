/*
 * Presents a statistic keyed by the values of one thread annotation slot as a hotspot table: one
 * annotation column, then the sample columns from ProviderUtils. Its title, icon, column header,
 * tooltip and column id all come from a ThreadAnnotationContext. getContext builds that context
 * from the session's key and description for the slot named in the resource name. The constructor
 * keeps the context both for rendering entries and for naming the statistic of the same slot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<ThreadAnnotationStatistic>
{
  private ThreadAnnotationContext annotationContext;

  public ThreadAnnotationStatisticProvider(ResourceName resourceName)
  {
    // Instance fields cannot be read before super returns, so getContext is called once per
    // argument, and each call rebuilds the context from the session; the stored field is then
    // built once more afterwards.
    super(resourceName, ThreadAnnotationUtil.getAnnotationTitle(getContext(resourceName).getSlot(),getContext(resourceName).getKey()), ThreadAnnotationUtil.getAnnotationIconKey(getContext(resourceName).getSlot()), ProviderUtils.getSampleSpec(resourceName,
    		getContext(resourceName).getPerformedByText())
                     .prepend(getContext(resourceName).getColumnDescription(), getContext(resourceName).getToolTip(), 269, NormalThreadAnnotation.class , getContext(resourceName).getKey()));
    this.annotationContext = getContext(resourceName);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    if (column == 0)
    {
      // Each key is turned into a string and paired with the shared context; columns 1 and up are
      // shifted down by one for ProviderUtils.
      return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.annotationContext);
    }
    else
    {
      return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if (columnIndex == 0)
    {
      return this.statistic.getKeyColumn();
    }
    else
    {
      return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
    }
  }
  
  private static ThreadAnnotationContext getContext(ResourceName resourceName)
  {
    // The resource name must end in the annotation provider element; any other last element throws
    // ClassCastException here.
    Elements.CreateThreadAnnotationStatisticProvider providerElement=
        ( Elements.CreateThreadAnnotationStatisticProvider) resourceName.getLastElement();
    ProfilingSession session=resourceName.getSession();
    UTF8String key=session.getAnnotationKey(providerElement.getAnnotationSlot());
    UTF8String desc=session.getAnnotationDescription(providerElement.getAnnotationSlot());
    // A missing key or description stays null rather than being converted.
    return new ThreadAnnotationContext(providerElement.getAnnotationSlot(),key==null?null:key.toString(),desc==null?null:desc.toString());
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // The snapshot-side Elements class is fully qualified because the imported Elements is the
    // presentation-side one; the statistic element is built for the same stored slot.
    return getResourceName().stripLastElement()
        .addElement(new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateThreadAnnotationStatistic(this.annotationContext.getSlot()));
  }
}
