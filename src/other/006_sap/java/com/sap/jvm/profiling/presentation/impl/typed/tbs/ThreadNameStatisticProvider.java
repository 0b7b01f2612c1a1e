/*
 * Table view of statistics keyed by thread name, with the name as a single prepended column
 * followed by the shared sample columns; its statistic name comes from replacing the last element
 * of the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends PerformanceHotspotTableProvider<ThreadNameStatistic> {

  public ThreadNameStatisticProvider(final ResourceName name) {
    super(
      name,
      I18n._t(I18n.TextType.XTBS, "Threads By Name"),
      "views/thread_statistic.gif",
      ProviderUtils
      .getSampleSpec(
        name,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
      .prepend(
        I18n._t(I18n.TextType.XCOL, "Name"), 
        I18n._t(I18n.TextType.XTOL, "The name of the thread"), 
        73, 
        NormalThreadName.class, "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    
    // Column 0 wraps the key itself as the name; higher indices drop by one, so column 1 reads
    // sample column 0 through ProviderUtils.
    if (column == 0) {
      return new NormalThreadName(statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);
  }
  
  @Override
  protected ResourceName getStatisticName() {
    
    // Keeps the path prefix and swaps only the last element for the one creating the thread name
    // statistic.
    return getResourceName()
    .stripLastElement()
    .addElement(
      new Elements.CreateThreadNameStatistic());
  }
}
