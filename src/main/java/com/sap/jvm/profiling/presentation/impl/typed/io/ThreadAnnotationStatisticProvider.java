/*
 * Tables I/O statistics keyed by a thread annotation. The annotation context derived from the
 * resource name supplies the title, icon, first-column header, tooltip and key, and its slot
 * selects which statistic is loaded. Column 0 wraps the key as text together with the context;
 * other columns are offset by one into the shared I/O statistic columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends IOTableProvider<ThreadAnnotationStatistic> {
  
  /**
   * Looked up again after super() because an instance field cannot be assigned before the
   * superclass constructor runs. It is used for the key entries and for the slot in
   * getStatisticName.
   */
  private final ThreadAnnotationContext context;
  
  public ThreadAnnotationStatisticProvider(ResourceName name) {
    super(name, 
        ThreadAnnotationUtil.getAnnotationTitle(name), 
        ThreadAnnotationUtil.getAnnotationIconKey(name), 
        ProviderUtils.getIOStatisticBaseSpec(name, ThreadAnnotationUtil.getContext(name).getPerformedByText())
        .prepend(
            ThreadAnnotationUtil.getContext(name).getColumnDescription(), 
            ThreadAnnotationUtil.getContext(name).getToolTip(), 
            73, 
            NormalThreadAnnotation.class, 
            ThreadAnnotationUtil.getContext(name).getKey()));
    context = ThreadAnnotationUtil.getContext(name);
  }
  
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The key is passed through toString, so the entry always receives the key's string form,
      // whatever the key type is.
      return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
    }
    return ProviderUtils.getEntry(entryId, column-1, statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex-1, statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element with one that creates the annotation statistic for this context's
    // slot.
    return getResourceName().stripLastElement()
        .addElement(new Elements.CreateThreadAnnotationStatistic(context.getSlot()));
  }
}
