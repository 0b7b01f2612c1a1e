/*
 * Shows allocation statistics per thread in a table with two key columns, ID and name, ahead of
 * the self-and-total values. Each row key supplies both an id and a name. The statistic's key
 * column is a ThreadIdAndNameColumn, which getColumn splits into its id and name parts. Because
 * two columns come first, getEntry and getColumn subtract two before forwarding an index to
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadIdStatisticProvider extends AllocationTableProvider<CallingThreadIdStatistic> {
  public CallingThreadIdStatisticProvider(final ResourceName resourceProviderId) {
    // Prepend is applied twice, first Name and then ID in front of it, giving ID at 0, Name at 1
    // and the spec's value columns from 2 on.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Threads By ID"), "views/thread_statistic.gif",
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"),
                                            false, 
                                            false, 
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Name"),
                                                                          I18n._t(TextType.XTOL, "One name of the thread"), 
                                                                          9, 
                                                                          NormalThreadName.class, 
                                                                          "thread_name").prepend(I18n._t(TextType.XCOL, "ID"),
                                                                                                 I18n._t(TextType.XTOL, "The id of the thread"), 
                                                                                                 8257, 
                                                                                                 NormalThreadId.class, 
                                                                                                 "thread_id"));
  }

  @Override
  public ProviderEntry getEntry(final int key, final int columnIndex) {
    if (columnIndex == 0) {
      // Both key columns read the same row key: the ID column uses getId and the name column uses
      // getUTFName.
      return new NormalThreadId(statistic.getKey(key).getId());
    } else if (columnIndex == 1) {
      return new NormalThreadName(statistic.getKey(key).getUTFName());
    }
    
    // Two key columns precede the values, so index 5, for example, becomes value column 3.
    return ProviderUtils.getEntry(key, columnIndex - 2, statistic, this);
  }
  
  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      // The cast requires the statistic's key column to be a ThreadIdAndNameColumn; any other type
      // raises ClassCastException here or in the name branch.
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
    } else if (columnIndex == 1) {
      return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
    }
    // As in getEntry, value columns start at display index 2.
    return ProviderUtils.getColumn(statistic, columnIndex - 2);  
  }
  
  @Override
  protected ResourceName getStatisticName() {
    // Replaces the last element of the name with the element that creates the thread-id statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadIdStatistic());
  }
}
