/*
 * Shows the time spent per value of one thread annotation. The annotation slot, key and
 * description are taken from the provider's own element in the resource name and the profiling
 * session, and are wrapped in a ThreadAnnotationContext. The constructor uses that context for the
 * title, icon and first column, then keeps it. getEntry and getStatisticName use the kept context
 * afterwards. Column 0 is the annotation value, and every later column is shifted down by one and
 * read from the underlying value statistic through ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.performance.CreateThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * A provider for displaying a {@link ThreadAnnotationStatistic}
 * 
 * 
 */
public final class ThreadAnnotationStatisticProvider
    extends
    PerformanceHotspotTableProvider<ThreadAnnotationStatistic> {

  /**
   * Set at the end of the constructor; getEntry hands it to every annotation cell, and
   * getStatisticName takes the slot from it.
   */
  private ThreadAnnotationContext annotationContext;

  /**
   * Standard constructor.
   * 
   * @param resourceName The name of the resource represented by this provider.
   */
  public ThreadAnnotationStatisticProvider(ResourceName resourceName) {
    // Instance fields cannot be used before super returns, so the static getContext is called
    // again for each argument. Each call builds a fresh context from the same resource name.
    super(resourceName, ThreadAnnotationUtil.getAnnotationTitle(
        getContext(resourceName).getSlot(), getContext(resourceName).getKey()),
        ThreadAnnotationUtil.getAnnotationIconKey(
            getContext(resourceName).getSlot()), ProviderUtils.getSampleSpec(
            resourceName, getContext(resourceName).getPerformedByText()).prepend(
            getContext(resourceName).getColumnDescription(),
            getContext(resourceName).getToolTip(), 1, true,
            NormalThreadAnnotation.class, getContext(resourceName).getKey(),
            true, true));
    annotationContext = getContext(resourceName);
  }

  @Override
  public ProviderEntry getEntry(int rowId, int columnId) {
    if (columnId == 0) {
      // The key is turned into a String for the cell, and the shared context goes with it so that
      // every cell refers to the same annotation.
      return new NormalThreadAnnotation(statistic.getKey(rowId).toString(),
          annotationContext);
    }
    // Skips the annotation column, so columnId 3 reads column 2 of the value statistic.
    return ProviderUtils.getEntry(rowId, columnId - 1,
        (ValueStatistic<?, ?>) statistic, this);
  }

  @Override
  public Column getColumn(int columnId) {
    if (columnId == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn((ValueStatistic<?, ?>) statistic,
        columnId - 1);
  }

  /**
   * Extracts the {@link ThreadAnnotationContext} from the given
   * {@link ResourceName}.
   * 
   * @param resourceName The resource name.
   * @return The associated thread annotation context.
   */
  private static ThreadAnnotationContext getContext(ResourceName resourceName) {
    // The last element must be a CreateThreadAnnotationStatisticProvider; any other element type
    // makes this cast throw a ClassCastException.
    CreateThreadAnnotationStatisticProvider providerElement = (CreateThreadAnnotationStatisticProvider) resourceName.getLastElement();
    ProfilingSession session = resourceName.getSession();
    UTF8String key = session.getAnnotationKey(providerElement.getAnnotationSlot());
    UTF8String desc = session.getAnnotationDescription(providerElement.getAnnotationSlot());
    // A key or description the session returns as null is passed on as null instead of being
    // converted to a String.
    return new ThreadAnnotationContext(providerElement.getAnnotationSlot(),
        key == null ? null : key.toString(), desc == null ? null : desc.toString());
  }

  @Override
  protected ResourceName getStatisticName() {
    // Uses the slot of the stored context, so the statistic is created for the same annotation
    // that the columns describe.
    return getResourceName().stripLastElement().addElement(
        new CreateThreadAnnotationStatistic(annotationContext.getSlot()));
  }
}
