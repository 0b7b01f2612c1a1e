/*
 * Shows allocation statistics per calling method as a flat table keyed by method. The method is
 * display column 0 and the self-and-total values follow, so getEntry and getColumn subtract one
 * before delegating to ProviderUtils. Unlike the class, loader and package tables, this one builds
 * its spec with the first flag set to false.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticProvider extends AllocationTableProvider<CallingMethodStatistic> {
  public CallingMethodStatisticProvider(final ResourceName resourceProviderId) {
    // Order matters here: the method column is prepended, so value column n of the spec becomes
    // display column n + 1.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Calling Methods (Flat)"), "views/method_statistic_calling.png", 
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), 
                                            false, 
                                            true,
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Method"), 
                                                                          I18n._t(TextType.XTOL, "The method name"), 
                                                                          73, 
                                                                          NormalMethod.class, 
                                                                          "method"));
  }
    
  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    if (columnIndex == 0) {
      // Column 0 wraps the method key; index 4, say, reaches ProviderUtils as value column 3.
      return new NormalMethod(statistic.getKey(key));
    }
    
    return ProviderUtils.getEntry(key, columnIndex - 1, statistic, this);
  }
  
  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      // Returns the statistic's key column for column 0, matching getEntry's split.
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);
  }
  
  @Override
  protected ResourceName getStatisticName() {
    // Derives the statistic name by replacing the last element of this provider's name with the
    // calling-method statistic element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatistic());
  }
}
