/*
 * Presents allocation figures grouped by thread name as a table. The column spec is the shared
 * bytes-and-objects spec with a thread-name column prepended at index 0. Cell and column lookups
 * therefore treat index 0 as the statistic key and pass every other index to ProviderUtils shifted
 * down by one. The statistic lives beside this provider's resource, under the thread-name
 * statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadNameStatisticProvider extends AllocationTableProvider<ThreadNameStatistic> {

  public ThreadNameStatisticProvider(ResourceName name) {
    // prepend puts the name column ahead of the bytes and objects columns, which is why the
    // lookups below subtract one.
    super(name, I18n._t(I18n.TextType.XTBS, "Threads By Name"),
      "views/thread_statistic.gif",
      ProviderUtils.getBytesAndObjectsSpec(name).prepend(
          I18n._t(I18n.TextType.XCOL, "Name"), 
          I18n._t(I18n.TextType.XTOL, "The name of the thread"), 269, NormalThreadName.class, "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    // Column 0 is the thread name taken from the entry's key. Any other index is shifted so that
    // it lines up with the spec without the name column, for example table column 3 becomes column
    // 2 for ProviderUtils.
    if (column == 0) { return new NormalThreadName(this.statistic.getKey(entryId));}
    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  @Override
  public Column getColumn(int columnIndex) {
    // The key column stands behind the prepended name column. The other indices shift down by one,
    // as in getEntry.
    if (columnIndex == 0) { return this.statistic.getKeyColumn(); }
    return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Swaps the last element of the resource name for the thread-name statistic element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateThreadNameStatistic());
  }
}
