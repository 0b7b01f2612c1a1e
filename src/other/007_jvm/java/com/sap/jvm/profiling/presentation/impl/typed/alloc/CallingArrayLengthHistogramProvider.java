/*
 * Shows an array length histogram of allocations using only self-and-total value columns, with no
 * key column in front. getEntry passes row and column straight through to ProviderUtils, which is
 * why no index shift appears here.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CallingArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public class CallingArrayLengthHistogramProvider extends AbstractArrayLengthHistogramProvider<CallingArrayLengthHistogram>{

  public CallingArrayLengthHistogramProvider(ResourceName resourceName) {
    super(resourceName,
        ProviderUtils.getSelfAndTotalSpec(resourceName, ___2("array length"), false, false),
        _t(XTBS,"Array Length Histogram"),
        "decorators/bar_chart.gif");
  }

  @Override
  protected ResourceName getStatisticName() {
    // Built in three steps, but the result matches the sibling providers: the last element is
    // replaced by CreateCallingArrayLengthHistogram.
    ResourceName resourceName = getResourceName();
    resourceName = resourceName.stripLastElement();
    return resourceName.addElement(new CreateCallingArrayLengthHistogram());
  }

  @Override
  public Quantity getEntry(int row, int column) {
    return ProviderUtils.getEntry(row, column, (SelfAndTotalValueStatistic)statistic, this);
  }

}
