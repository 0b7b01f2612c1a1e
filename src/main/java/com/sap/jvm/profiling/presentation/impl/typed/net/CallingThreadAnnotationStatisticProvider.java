/*
 * Presents a network snapshot's per-thread-annotation statistic, counted for calling threads, as a
 * table. Column 0 shows the annotation key. The later columns are self and total value columns,
 * read through ProviderUtils with the index shifted down by one. The annotation context is
 * resolved from the resource name in the constructor and reused both to build entries and to name
 * the statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadAnnotationStatisticProvider extends NetworkTableProvider<CallingThreadAnnotationStatistic> {
  private ThreadAnnotationContext context;

  public CallingThreadAnnotationStatisticProvider(ResourceName name) {
    super(name, ThreadAnnotationUtil.getAnnotationTitle(name), ThreadAnnotationUtil.getAnnotationIconKey(name),
      ProviderUtils.getSelfAndTotalSpec(name, false, SumBehavior.SUM_NONE, ThreadAnnotationUtil.getContext(name).getPerformedByText())
      .prepend(ThreadAnnotationUtil.getContext(name).getColumnDescription(), ThreadAnnotationUtil.getContext(name).getToolTip(), 73, NormalThreadAnnotation.class,
        ThreadAnnotationUtil.getContext(name).getKey()));
    // The field can only be set after super returns, so the column spec above calls
    // getContext(name) again for each value it needs.
    this.context = ThreadAnnotationUtil.getContext(name);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
    } else {
      // Value columns are addressed from zero, so table column 3 becomes self/total column 2; the
      // cast assumes the statistic is a SelfAndTotalValueStatistic.
      return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    // Swaps the provider's own last name element for a statistic-creation element keyed by the
    // context slot, so provider and statistic share the same parent path.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadAnnotationStatistic(context.getSlot()));
  }
}
