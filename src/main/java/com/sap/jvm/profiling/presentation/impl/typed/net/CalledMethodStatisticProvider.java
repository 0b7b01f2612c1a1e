/*
 * Presents network operations as a flat table grouped by called method. The constructor prepends a
 * method column to the self-and-total spec. getEntry answers column 0 with the method key of the
 * inherited statistic and passes other columns, minus one, to ProviderUtils. getStatisticName
 * names the statistic by replacing the last element of this provider's resource name with
 * CreateCalledMethodStatistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticProvider extends NetworkTableProvider<CalledMethodStatistic> {
  
  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledMethodStatisticProvider}.
   */
  public CalledMethodStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Methods (Flat)"), "views/method_statistic_called.png", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"))
            .prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 73, NormalMethod.class, "method"));
  }
  
  @Override
  public ProviderEntry getEntry(final int entryId, int column) {
    if(column == 0){
      // Column 0 wraps the row's method key; every other column is a value from the self-and-total
      // spec.
      return new NormalMethod(this.statistic.getKey(entryId));
    } else{
     return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }
    
  }
  
  @Override
  public Column getColumn(int columnIndex) {
    return null;
  }

  @Override
  protected ResourceName getStatisticName() {
    // Only the last element changes; the earlier elements of the resource name are kept as they
    // are.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatistic());
  }

}
