/*
 * Shows allocation statistics per thread annotation value for the annotation slot identified by
 * the provider's resource name. Unlike the other tables, the title, icon, per-entity text, key
 * column label, tooltip and key id all come from ThreadAnnotationUtil, looked up from that
 * resource name. A context from ThreadAnnotationUtil.getContext is kept in a field so each key
 * entry can be built with it. getStatisticName reads the slot so the created statistic targets it.
 * Column 0 is the key, and higher indices shift down by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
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
   * Annotation context for the resource name; every NormalThreadAnnotation built in getEntry
   * receives it.
   */
  private final ThreadAnnotationContext context;

  public CallingThreadAnnotationStatisticProvider(final ResourceName resourceProviderId) {
    // getContext is called again for each argument because the field cannot be read before the
    // superclass constructor returns.
    super(resourceProviderId, 
          ThreadAnnotationUtil.getAnnotationTitle(resourceProviderId), 
          ThreadAnnotationUtil.getAnnotationIconKey(resourceProviderId), 
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            ThreadAnnotationUtil.getContext(resourceProviderId).getPerformedByText(),
                                            false, 
                                            false, 
                                            SumBehavior.SUM_NONE).prepend(ThreadAnnotationUtil.getContext(resourceProviderId).getColumnDescription(),
                                                                          ThreadAnnotationUtil.getContext(resourceProviderId).getToolTip(), 
                                                                          73, 
                                                                          NormalThreadAnnotation.class, 
                                                                          ThreadAnnotationUtil.getContext(resourceProviderId).getKey()));
    // Assigned only after super returns, from one more getContext call on the same resource name.
    this.context = ThreadAnnotationUtil.getContext(resourceProviderId);
  }
  
  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    if (columnIndex == 0) {
      // The key is converted with toString, so NormalThreadAnnotation receives text plus the
      // stored context.
      return new NormalThreadAnnotation(statistic.getKey(key).toString(), context);
    }
    
    return ProviderUtils.getEntry(key, columnIndex - 1, statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      // Column 0 maps to the key column; other indices are lowered by one, as in getEntry.
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);
  }
  
  @Override
  protected ResourceName getStatisticName() {
    // The slot is read from this provider's resource name and selects which annotation the created
    // statistic covers.
    final int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadAnnotationStatistic(slot));
  }
}
