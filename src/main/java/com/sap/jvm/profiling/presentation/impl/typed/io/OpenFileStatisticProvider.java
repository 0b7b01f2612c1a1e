/*
 * Shows open files as a table whose column 0 is the file name key, followed by the shared
 * file-statistic columns. Column 0 is handled here, and every other index is shifted down by one
 * before delegating to ProviderUtils. The statistic to load is derived from the provider's own
 * resource name, which keeps its filter.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.OpenFileStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class OpenFileStatisticProvider extends IOTableProvider<OpenFileStatistic> {
  public OpenFileStatisticProvider(ResourceName name) {
    super(name, 
        I18n._t(I18n.TextType.XTBS, "Open Files"), 
        "views/io_file_statistic.png",
        
        ProviderUtils.getFileStatisticSpec(name).prepend(
            I18n._t(I18n.TextType.XCOL, "Name"), 
            I18n._t(I18n.TextType.XTOL, "The name of the file"), 
            73, 
            NormalFileName.class, 
            "file_name")
    );
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalFileName(statistic.getKey(entryId));
    }
    // The Name column was prepended, so the shared spec starts at index 1 here; for example,
    // column 3 reads shared column 2.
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
    // The resource name must end with a CreateOpenFileStatisticProvider element, or this cast
    // fails. Its filter name is carried into the CreateOpenFileStatistic element that replaces it,
    // so the provider path and the statistic path differ only in that last element.
    Elements.CreateOpenFileStatisticProvider createElement = 
        (Elements.CreateOpenFileStatisticProvider)getResourceName().getLastElement();
    ResourceName filterName = createElement.getName();
    return getResourceName().stripLastElement().addElement(
        new com.sap.jvm.profiling.snapshot.io.Elements.CreateOpenFileStatistic(filterName));
  }
}
