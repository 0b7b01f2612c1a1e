/*
 * Presents an I/O table grouped by class loader: the first column holds the class loader and the
 * remaining columns come from the self-and-total spec. getStatisticName derives the statistic's
 * resource name from this provider's own name, and getEntry and getColumn read the inherited
 * statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassLoaderProvider extends IOTableProvider<CalledMethodStatisticByClassLoader> {

  public CalledMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Class Loaders"), "views/io_file_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName, true, I18n
        .__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method loaded by this class loader")).<NormalClassLoader> prepend(I18n._t(
        I18n.TextType.XCOL, "Class Loader"), I18n._t(I18n.TextType.XTOL, "The class loader"), 1, true, NormalClassLoader.class, "class_loader", true, true));
  }

  @Override
  protected ResourceName getStatisticName() {
    // The last element of this provider's name is replaced by the element that creates the
    // per-class-loader statistic, keeping the rest of the path.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClassLoader());
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalClassLoader(statistic.getKey(entryId));
    } else {
      // Table column 1 is spec column 0. getColumn applies the same offset, so values and column
      // descriptions stay matched.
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
