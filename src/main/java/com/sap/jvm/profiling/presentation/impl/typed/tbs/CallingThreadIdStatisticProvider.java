/*
 * Supplies a flat table of sampled time per thread, where each key carries both a thread id and a
 * thread name. Two key columns, id at index 0 and name at index 1, come before the self-and-total
 * columns. Both are read from the same row key and from the parts of a ThreadIdAndNameColumn. All
 * later columns are shifted down by two before ProviderUtils answers them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Implements the provider for the thread id statistic view.
 */
public final class CallingThreadIdStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadIdStatistic> {
  
  public CallingThreadIdStatisticProvider(final ResourceName aResourceName) {
    // prepend is applied twice, and the later call puts the ID column in front. The result is ID
    // at index 0, Name at index 1, then the self-and-total columns.
    super(aResourceName, I18n._t(TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif", ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false, SumBehavior.SUM_NONE).prepend(
        I18n._t(TextType.XCOL, ("Name")), I18n._t(TextType.XTOL, ("One name of the thread")), 0x0009, NormalThreadName.class, "thread_name").prepend(
        I18n._t(TextType.XCOL, ("ID")), I18n._t(TextType.XTOL, ("The id of the thread")), 8257, NormalThreadId.class, "thread_id"));
    }
  
  @Override
  public ProviderEntry getEntry(final int aRowIndex, final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // Both key columns read the same composite row key: the id here and the UTF name in the
      // branch below.
      return new NormalThreadId(statistic.getKey(aRowIndex).getId());
    }
    if (aColumnIndex == 1) {
      return new NormalThreadName(statistic.getKey(aRowIndex).getUTFName());
    }
    // Two key columns come first, so value columns are looked up two indexes lower. For example,
    // index 2 becomes index 0 of the spec.
    return ProviderUtils.getEntry(aRowIndex, aColumnIndex - 2, statistic, this);
  }

  @Override
  public Column getColumn(final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // The statistic's key column is cast to ThreadIdAndNameColumn and split into its id and name
      // parts, matching the two entries in getEntry.
      return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
    }
    if (aColumnIndex == 1) {
      return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
    }
    return ProviderUtils.getColumn(statistic, aColumnIndex - 2);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The statistic is created under this provider's parent path by the element for thread-id
    // grouping.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
  }
}
