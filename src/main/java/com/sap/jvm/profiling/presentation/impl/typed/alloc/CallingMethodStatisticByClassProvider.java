/*
 * Shows allocation statistics grouped by the class of the calling methods as a flat table. Display
 * column 0 holds the class name taken from the statistic's row key. The remaining columns are the
 * self-and-total values, which getEntry and getColumn hand to ProviderUtils with the index lowered
 * by one. getStatisticName builds the statistic's resource name from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider extends AllocationTableProvider<CallingMethodStatisticByClass> {
  public CallingMethodStatisticByClassProvider(final ResourceName resourceProviderId) {
    // The class column is prepended after the value spec is built, which makes it index 0 and
    // causes the off-by-one shift in getEntry and getColumn.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Classes"), "views/class_statistic.gif",
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods of this class"),
                                            true, 
                                            true, 
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Class"), 
                                                                          I18n._t(TextType.XTOL, "The class name"), 
                                                                          73, 
                                                                          NormalClass.class, 
                                                                          "class_name"));
  }
  
  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    // Index 0 is answered from the row key; any other index, such as 1, becomes value column 0 in
    // ProviderUtils.getEntry.
    if (columnIndex == 0) {
      return new NormalClass(statistic.getKey(key));
    }
    
    return ProviderUtils.getEntry(key, columnIndex - 1, statistic, this);
  }
  
  @Override
  public Column getColumn(final int columnIndex) {
    // Column 0 maps to the statistic's key column, and higher indices shift down by one, as in
    // getEntry.
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);
  }

  /**
   * Drops the last element of this provider's name and appends the element that creates the
   * by-class statistic.
   */
  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClass());
  }
}
