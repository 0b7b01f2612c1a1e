/*
 * Presents network operations as a flat table, grouped by the class loader of the called method.
 * The constructor prepends a class loader column to the self-and-total spec. getEntry and
 * getColumn answer column 0 from the inherited statistic's key and pass other indexes, minus one,
 * to ProviderUtils. getStatisticName names the statistic by replacing the last element of this
 * provider's resource name with CreateCalledMethodStatisticByClassLoader.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassLoaderProvider extends NetworkTableProvider<CalledMethodStatisticByClassLoader> {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledMethodStatisticByClassLoaderProvider}.
   */
  public CalledMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Class Loaders"), "views/io_file_statistic.png", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method loaded by this class loader"))
            .prepend(I18n._t(TextType.XCOL, "Class Loader"), I18n._t(TextType.XTOL, "The class loader"), 73, NormalClassLoader.class, "class_loader"));
  }
  
  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClassLoader());
  }
  
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The row key is the class loader itself, wrapped as an entry for display.
      return new NormalClassLoader(statistic.getKey(entryId));
    } else {
      // For example, column 1 reads spec column 0; without the shift every value column would be
      // off by one.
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
