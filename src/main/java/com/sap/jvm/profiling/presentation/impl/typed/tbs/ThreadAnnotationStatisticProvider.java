/*
 * Table view of a thread annotation statistic, with one leading column for the annotation value
 * followed by the shared sample columns. The annotation slot comes from the last element of the
 * resource name. getContext turns that slot into a ThreadAnnotationContext carrying the session's
 * key and description for it, which labels the leading column, wraps each entry and names the
 * backing statistic.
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

public final class ThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<ThreadAnnotationStatistic> {

  private ThreadAnnotationContext annotationContext;

  public ThreadAnnotationStatisticProvider(final ResourceName name) {
    // No field can be set before super returns, so getContext is rebuilt for each argument of the
    // column spec, reading the session again each time.
    super(name, 
          ThreadAnnotationUtil.getAnnotationTitle(name),
          ThreadAnnotationUtil.getAnnotationIconKey(name),
          ProviderUtils.getSampleSpec(name,	  
                                      getContext(name).getPerformedByText())
                       .prepend(getContext(name).getColumnDescription(),
                                getContext(name).getToolTip(),
                                73,
                                NormalThreadAnnotation.class, 
                                getContext(name).getKey()));
    // Stored only after super, so nothing reached from the super constructor can see
    // annotationContext yet.
    annotationContext = getContext(name);
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    
    // Column 0 is the prepended annotation column; other indices shift down by one, e.g. column 3
    // reads sample column 2.
    if (column == 0) {
      return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), 
                                        annotationContext);
    }
    return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    
    // Mirrors getEntry: index 0 is the statistic's key column, the rest shift down by one.
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);
  }
  
  private static ThreadAnnotationContext getContext(final ResourceName name) {
    Elements.CreateThreadAnnotationStatisticProvider providerElement =
       (Elements.CreateThreadAnnotationStatisticProvider)name.getLastElement();
    ProfilingSession session = name.getSession();
    UTF8String key = session.getAnnotationKey(providerElement.getAnnotationSlot());
    UTF8String desc = session.getAnnotationDescription(providerElement.getAnnotationSlot());
    // A missing key or description stays null rather than failing on toString.
    return new ThreadAnnotationContext(providerElement.getAnnotationSlot(), 
                             key == null ? null : key.toString(), desc == null ? null : desc.toString());
  }
  
  @Override
  protected ResourceName getStatisticName() {
    
    // Replaces the provider element at the end of the resource name with the element creating the
    // statistic for the same annotation slot, keeping the rest of the path.
    return getResourceName()
    .stripLastElement()
    .addElement(
      new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateThreadAnnotationStatistic(annotationContext.getSlot()));
  }
}
