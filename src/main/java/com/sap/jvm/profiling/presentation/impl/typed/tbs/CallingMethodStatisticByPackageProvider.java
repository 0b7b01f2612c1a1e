/*
 * Supplies a flat table of sampled time grouped by package. Column 0 shows the statistic's key for
 * each row as a NormalPackage entry. Every later column comes from the self-and-total spec built
 * in the constructor and is answered by ProviderUtils. The statistic the table reads from is found
 * under a resource name derived from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Implements the provider for the package statistic view.
 */
public final class CallingMethodStatisticByPackageProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByPackage> {

  public CallingMethodStatisticByPackageProvider(final ResourceName aResourceName) {
    // The package column is prepended to the self-and-total spec, so it becomes column 0 and
    // pushes every spec column up by one index.
    super(aResourceName, I18n._t(TextType.XTBS, "Packages (Flat)"), "types/package.gif", ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods in this package"), true, true, SumBehavior.SUM_NONE).prepend(
        I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package"), 73, NormalPackage.class, "package"));
  }
  
  @Override
  public ProviderEntry getEntry(final int aRowIndex, final int aColumnIndex) {
    // Index 0 is the prepended package column. Any other index is reduced by one before it reaches
    // ProviderUtils, so index 1 becomes index 0 of the self-and-total columns.
    if (aColumnIndex == 0) {
      return new NormalPackage(statistic.getKey(aRowIndex));
    }
    return ProviderUtils.getEntry(aRowIndex, aColumnIndex - 1, statistic, this);
  }

  @Override
  public Column getColumn(final int aColumnIndex) {
    // Uses the same index shift as getEntry, so entries and column definitions stay aligned.
    if (aColumnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, aColumnIndex - 1);
  }

  @Override
  protected ResourceName getStatisticName() {
    // Swaps this provider's last name element for the element that creates the statistic, so both
    // names share the same parent path.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackage());
  }
}
