/*
 * Tables I/O statistics per thread name. A single prepended Name column shows the key, and all
 * other column indexes are shifted down by one into the shared I/O statistic spec. The statistic
 * to load is found by swapping the resource name's last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends IOTableProvider<ThreadNameStatistic> {
  
  public ThreadNameStatisticProvider(ResourceName name) {
    super(name, 
        I18n._t(I18n.TextType.XTBS, "Threads by Name"), 
        "views/thread_statistic.gif",
        ProviderUtils.getIOStatisticBaseSpec(name, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
        .prepend(
            I18n._t(I18n.TextType.XCOL,"Name"),
            I18n._t(I18n.TextType.XTOL,"One name of the thread" ),
            73,
            NormalThreadName.class,
            "thread_name")
        );
  }
  
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalThreadName(statistic.getKey(entryId));
    }
    // For example, column 3 here reads column 2 of the shared spec.
    return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex - 1, statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element with the one that creates the thread-name statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
  }
  
}
