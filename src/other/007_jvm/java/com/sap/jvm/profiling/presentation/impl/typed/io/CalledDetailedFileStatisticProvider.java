/*
 * Presents a detailed per-file I/O table whose first column identifies each file access, while the
 * remaining columns come from the detailed self-and-total column spec. getStatisticName derives
 * the statistic's resource name from this provider's own name. getEntry and getColumn then read
 * the inherited statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledDetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledDetailedFileStatisticProvider extends IOTableProvider<CalledDetailedFileStatistic> {

  public CalledDetailedFileStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Files (Detailed)"), "views/io_file_statistic.gif", ProviderUtils.getSelfAndTotalDetailedSpec(resourceName, false,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file")).<NormalFileId> prepend(I18n
        ._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "A unique ID for the file access"), 1, true, NormalFileId.class, "file_id", true, true));
  }

  @Override
  protected ResourceName getStatisticName() {
    // The last element of this provider's name is swapped for the element that creates the
    // detailed file statistic, keeping the rest of the path.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledDetailedFileStatistic());
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // A file access is identified by both the key's ID and its index.
      return new NormalFileId(statistic.getKey(entryId).getId(), statistic.getKey(entryId).getIndex());
    } else {
      // Table column 1 is column 0 of the detailed spec, hence the shift by one. The same shift
      // applies in getColumn.
      return ProviderUtils.getEntryDetailed(entryId, column - 1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumnDetailed(columnIndex - 1, statistic);
    }
  }
}
