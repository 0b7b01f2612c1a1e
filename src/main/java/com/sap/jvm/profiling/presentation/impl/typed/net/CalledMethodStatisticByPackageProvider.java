/*
 * Presents network operations as a flat table grouped by the package of the called method. The
 * constructor prepends a package column to the self-and-total spec. getEntry and getColumn serve
 * column 0 from the inherited statistic's key and hand other indexes, minus one, to ProviderUtils.
 * getStatisticName names the statistic by swapping the last element of this provider's resource
 * name for CreateCalledMethodStatisticByPackage.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByPackageProvider extends NetworkTableProvider<CalledMethodStatisticByPackage> {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledMethodStatisticByPackageProvider}.
   */
  public CalledMethodStatisticByPackageProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Packages (Flat)"), "views/io_file_statistic.png", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method part of this package"))
            .prepend(I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package name"), 73, NormalPackage.class, "package"));
  }
  
  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackage());
  }
  
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The row key is the package, wrapped as a display entry.
      return new NormalPackage(statistic.getKey(entryId));
    } else {
      return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }
  }
  
  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      // Keeps the column indexes in line with getEntry, which shifts by the same one prepended
      // column.
      return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }
  }
}
