/*
 * Presents a network snapshot's per-thread statistic, keyed by thread name, as a table. The name
 * is the single key column, and the self and total value columns follow it. Every index past 0 is
 * shifted down by one before it is handed to ProviderUtils. The statistic name is derived from the
 * provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadNameStatisticProvider extends NetworkTableProvider<CallingThreadNameStatistic> {
  public CallingThreadNameStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif", 
      ProviderUtils.getSelfAndTotalSpec(name, false, SumBehavior.SUM_NONE,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
      .prepend(I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "One name of the thread"), 73, NormalThreadName.class,
        "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // Here the key is used directly as the name value, unlike the id-keyed provider, which reads
      // the name out of a composite key.
      return new NormalThreadName(statistic.getKey(entryId));
    } else {
      // Table column 2 becomes value column 1 for ProviderUtils.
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
    // Keeps the parent path and appends the element that creates the thread-name statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
  }
}
