/*
 * Shows allocations grouped by the class loader of the methods, as a table with the loader first
 * and the self-and-total columns after it. getEntry and getColumn treat index 0 as the statistic
 * key and shift any higher index down by one before delegating to ProviderUtils; for example,
 * display column 3 becomes statistic column 2. The statistic is addressed by replacing the last
 * element of the resource name with CreateCalledMethodStatisticByClassLoader.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The provider for {@link CalledMethodStatisticByClassLoader}s.<br>
 *
 */
public final class CalledMethodStatisticByClassLoaderProvider extends AllocationTableProvider<CalledMethodStatisticByClassLoader> {

  public CalledMethodStatisticByClassLoaderProvider(ResourceName rn) {
    super(rn, 
          I18n._t(I18n.TextType.XTBS, "Class Loaders"), 
          "types/class_loader.gif", 
          ProviderUtils.getSelfAndTotalSpec(rn, 
                              I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods loaded by this class loader"), 
                              true, 
                              true, 
                              SumBehavior.SUM_SELF)
              .prepend(I18n._t(I18n.TextType.XCOL, "Loader"),
                       I18n._t(I18n.TextType.XTOL, "The class loader"),
                       73,
                       NormalClassLoader.class,
                       "class_loader"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // The row's key is wrapped as a NormalClassLoader entry; getColumn exposes this same key as
      // the backing column for index 0.
      return new NormalClassLoader(statistic.getKey(entryId));
    } else {
      return ProviderUtils.getEntry(entryId, column-1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(statistic, columnIndex-1);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClassLoader());
  }

}
