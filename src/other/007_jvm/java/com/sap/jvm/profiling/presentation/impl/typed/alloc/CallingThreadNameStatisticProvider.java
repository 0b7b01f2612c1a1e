/*
 * Shows allocation values per thread name as a flat table. Column 0 holds the thread name key, and
 * ProviderUtils fills the self/total columns after it from the inherited statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadNameStatisticProvider extends AllocationTableProvider<CallingThreadNameStatistic> {
  public CallingThreadNameStatisticProvider(ResourceName resourceName) {
    // The Name column is prepended to the self/total spec, so every statistic column index here is
    // one less than the table column.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Threads By Name"), "views/thread_statistic.gif", ProviderUtils.getSelfAndTotalSpec(
      resourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"), false, false
    ).prepend(
      I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "The name of the thread"), 1, true, NormalThreadName.class, "thread_name", true, true
    ));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalThreadName(this.statistic.getKey(entryId));
    }

    // Column 1, for example, becomes self/total index 0.
    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }

    return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element of this provider's resource name with the element that creates the
    // thread-name statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
  }
}
