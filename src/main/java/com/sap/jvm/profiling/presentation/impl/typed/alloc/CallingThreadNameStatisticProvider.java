/*
 * Shows allocation statistics per thread name as a flat table, with the name at column 0 and the
 * self-and-total values after it. Unlike the by-ID table, only one key column is prepended, so
 * getEntry and getColumn shift indices by one instead of two. getStatisticName derives the
 * statistic's resource name from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadNameStatisticProvider extends AllocationTableProvider<CallingThreadNameStatistic> {
  public CallingThreadNameStatisticProvider(final ResourceName resourceProviderId) {
    // The only prepended column is the thread name, so the spec's value columns start at display
    // index 1.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Threads By Name"), "views/thread_statistic.gif",
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"),
                                            false, 
                                            false, 
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Name"), 
                                                                          I18n._t(TextType.XTOL, "The name of the thread"), 
                                                                          73, 
                                                                          NormalThreadName.class, 
                                                                          "thread_name"));
  }

  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    if (columnIndex == 0) {
      // The row key is wrapped directly as a NormalThreadName; column 1 becomes value column 0
      // below.
      return new NormalThreadName(statistic.getKey(key));
    }
    
    return ProviderUtils.getEntry(key, columnIndex - 1, statistic, this);
  }
  
  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      // Returns the key column unchanged, with no id-and-name split as in the by-ID provider.
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, columnIndex - 1);  
  }
  
  @Override
  protected ResourceName getStatisticName() {
    // Swaps the last element of the provider's name for the element that creates the thread-name
    // statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadNameStatistic());
  }
}
