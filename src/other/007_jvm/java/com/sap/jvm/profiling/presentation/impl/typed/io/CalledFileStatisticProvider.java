/*
 * Presents a per-file I/O table whose first column holds the file name, while the remaining
 * columns come from the self-and-total column spec. getStatisticName derives the statistic's
 * resource name from this provider's own name, and getEntry and getColumn read the inherited
 * statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFileStatisticProvider extends IOTableProvider<CalledFileStatistic> {

  public CalledFileStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Files"), "views/io_file_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName, false,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file")).<NormalFileName> prepend(I18n._t(I18n.TextType.XCOL, "Name"),
        I18n._t(I18n.TextType.XTOL, "The name of the file"), 1, true, NormalFileName.class, "file_name", true, true));
  }

  @Override
  protected ResourceName getStatisticName() {
    // The last element of this provider's name is replaced by the element that creates the file
    // statistic, so the statistic sits under the same parent path.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledFileStatistic());
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalFileName(statistic.getKey(entryId));
    } else {
      // Every column after the name maps to spec column index minus one. getColumn uses the same
      // offset, so entries and columns stay aligned.
      return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }
  }

}
