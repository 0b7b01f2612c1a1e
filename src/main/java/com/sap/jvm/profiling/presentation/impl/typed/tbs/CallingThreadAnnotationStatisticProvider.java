/*
 * Supplies a flat table of sampled time grouped by the values of one thread annotation. The
 * annotation slot comes from the last element of the provider's resource name. The session turns
 * that slot into a key and a description, and these are bundled as a ThreadAnnotationContext. The
 * context supplies the first column's heading, tooltip and key, labels each row's
 * NormalThreadAnnotation, and gives the slot that names the underlying statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Implements the provider for the thread annotation statistic view.
 */
public final class CallingThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadAnnotationStatistic> {

  public CallingThreadAnnotationStatisticProvider(final ResourceName aResourceName) {
    // The column heading, tooltip and key come from getContext, a static helper, because instance
    // fields cannot be read before the super call completes. The context is therefore built
    // several times during construction.
    super(aResourceName, ThreadAnnotationUtil.getAnnotationTitle(aResourceName), ThreadAnnotationUtil.getAnnotationIconKey(aResourceName), ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false, SumBehavior.SUM_NONE).prepend(
        getContext(aResourceName).getColumnDescription(), getContext(aResourceName).getToolTip(), 73, NormalThreadAnnotation.class, getContext(aResourceName).getKey()));
    // The context is kept only after super returns. It is read later by getEntry and
    // getStatisticName.
    annotationContext = getContext(aResourceName);
  }

  private ThreadAnnotationContext annotationContext;

  @Override
  public ProviderEntry getEntry(final int aRowIndex, final int aColumnIndex) {
    if (aColumnIndex == 0) {
        // The row key is converted with toString and labelled with the stored annotation context.
        // Other columns are shifted by one into the self-and-total spec.
        return new NormalThreadAnnotation(statistic.getKey(aRowIndex).toString(), annotationContext);
    }
    return ProviderUtils.getEntry(aRowIndex, aColumnIndex - 1, statistic, this);
  }
  
  @Override
  public Column getColumn(final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // Column 0 is the statistic's own key column, and value columns follow the same minus-one
      // offset as getEntry.
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, aColumnIndex - 1);
  }

  private static ThreadAnnotationContext getContext(final ResourceName aResourceName) {
    // The last element of the resource name must be a
    // CreateCallingThreadAnnotationStatisticProvider; any other element type makes this cast throw
    // ClassCastException.
    Elements.CreateCallingThreadAnnotationStatisticProvider element = (Elements.CreateCallingThreadAnnotationStatisticProvider)aResourceName.getLastElement();
    ProfilingSession session = aResourceName.getSession();
    UTF8String key = session.getAnnotationKey(element.getAnnotationSlot());
    UTF8String desc = session.getAnnotationDescription(element.getAnnotationSlot());
    // A missing key or description from the session stays null in the context and is not converted
    // to a string.
    return new ThreadAnnotationContext(element.getAnnotationSlot(), key == null ? null : key.toString(), desc == null ? null : desc.toString());
  }

  @Override
  protected ResourceName getStatisticName() {
    // The snapshot Elements class is written out in full because the imported Elements belongs to
    // the presentation layer. The annotation slot is carried over so that the statistic groups by
    // the same annotation.
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCallingThreadAnnotationStatistic(annotationContext.getSlot()));
  }
}
