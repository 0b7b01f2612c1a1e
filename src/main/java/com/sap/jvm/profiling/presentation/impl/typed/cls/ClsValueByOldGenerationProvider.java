/*
 * Presents a per-class table for the old generation. Columns come from the shared
 * class-statistic-in-generation spec, and ProviderUtils builds the cells. The statistic is found
 * by swapping the last element of this provider's resource name for the old-generation statistic
 * element. It shares its structure with the young and perm providers and differs from them only in
 * title and statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByOldGenerationProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {
  
  public ClsValueByOldGenerationProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Old Generation"),
          "views/class_statistic.gif",
          ProviderUtils.getClassStatisticDumpInGenerationSpec(name));
    // Sets a single leading column as the compare key for this table.
    getColumnSpec().setCompareKeyColumns(1);
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
   
    // Uses the statistic field held by the base class, so it depends on that statistic having been
    // loaded from the name returned by getStatisticName.
    return ProviderUtils.getEntryClassStatisticDumpSpec(statistic, entryId, column);
  }

  @Override
  public Column getColumn(int columnIndex) {

    // Returns null for every index, so no column of this table maps to a statistic column.
    return null;
  }

  @Override
  protected ResourceName getStatisticName() {
    // Swaps the last element of the resource name for the old-generation statistic element, so the
    // statistic sits beside this provider's resource.
    return getResourceName().stripLastElement().addElement(new Elements.CreateClassStatisticByOldGenerationStatistic());
  }
}
