/*
 * Supplies a flat table of sampled time per thread name. The name key appears in column 0 as a
 * NormalThreadName, and all further columns are shifted down by one for ProviderUtils. Unlike the
 * id view, the key here is the name alone and passes to the entry unchanged.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Implements the provider for the thread name statistic view.
 */
public final class CallingThreadNameStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadNameStatistic> {

  public CallingThreadNameStatisticProvider(final ResourceName aResourceName) {
    // A single name column is prepended, so the self-and-total columns start at index 1.
    super(aResourceName, I18n._t(TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif", ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false, SumBehavior.SUM_NONE).prepend(
        I18n._t(TextType.XCOL, ("Name")), I18n._t(TextType.XTOL, ("The name of the thread")), 0x0049, NormalThreadName.class, "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(final int aRowIndex, final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // The row key is passed to NormalThreadName as is. In the id view, by contrast, the UTF name
      // is first pulled out of a composite key.
      return new NormalThreadName(statistic.getKey(aRowIndex));
    }
    return ProviderUtils.getEntry(aRowIndex, aColumnIndex - 1, statistic, this);
  }

  @Override
  public Column getColumn(final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // Column 0 is the statistic's key column; later indexes are mapped one lower, as in
      // getEntry.
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, aColumnIndex - 1);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The statistic name keeps this provider's parent path and ends in the element for thread-name
    // grouping.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
  }
}
