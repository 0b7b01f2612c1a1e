/*
 * Presents allocation statistics grouped by class loader as a flat table: display column 0 shows
 * the loader and the other columns come from a shared self-and-total column spec. The constructor
 * builds that spec. getStatisticName derives the name of the statistic to read. getEntry and
 * getColumn answer column 0 from the row key and forward every other index, lowered by one, to the
 * ProviderUtils helpers.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends AllocationTableProvider<CallingMethodStatisticByClassLoader> {
  public CallingMethodStatisticByClassLoaderProvider(final ResourceName resourceProviderId) {
    // The loader column is prepended to the spec returned by getSelfAndTotalSpec, so it becomes
    // column 0 and every value column moves one position right.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Class Loaders"), "types/class_loader.gif", 
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods loaded by this class loader"), 
                                            true, 
                                            true, 
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Loader"), 
                                                                          I18n._t(TextType.XTOL, "The class loader"), 
                                                                          73, 
                                                                          NormalClassLoader.class, 
                                                                          "class_loader"));
  }
  
  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    // Only column 0 is answered here, from the inherited statistic's key for this row; column 3,
    // for example, reaches ProviderUtils as value column 2.
    if (columnIndex == 0) {
      return new NormalClassLoader(statistic.getKey(key));
    }
    return ProviderUtils.getEntry(key, columnIndex - 1, statistic, this);
  }
  
  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      // The statistic's own key column backs display column 0, matching the split used in
      // getEntry.
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);
  }

  /**
   * The statistic name is a sibling of this provider's resource name: its last element is replaced
   * by the element that creates the by-class-loader statistic.
   */
  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClassLoader());
  }
}
