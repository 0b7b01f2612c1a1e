/*
 * Histogram provider for the called array-length statistic, using self and total columns labelled
 * with "array length". Row naming, tooltips and color tags come from the abstract histogram base.
 * Entries are passed straight to ProviderUtils, because no key column is put in front.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.Elements;

public class CalledArrayLengthHistogramProvider extends AbstractArrayLengthHistogramProvider<CalledArrayLengthHistogram> {

  /**
   * @param name The outer resource's name
   */
  public CalledArrayLengthHistogramProvider(ResourceName name) {
    super(name, ProviderUtils.getSelfAndTotalSpec(name, I18n.___2("array length"), false, false), I18n._t(I18n.TextType.XTBS, "Array Length Histogram"),
        "decorators/bar_chart.gif");
  }

  /**
   * The statistic name is this resource's name with its last element replaced by the called
   * array-length histogram element.
   */
  protected ResourceName getStatisticName() {
    ResourceName baseName = getResourceName().stripLastElement();
    return baseName.addElement(new Elements.CreateCalledArrayLengthHistogram());
  }

  public Quantity getEntry(int row, int column) {
    return ProviderUtils.getEntry(row, column, this.statistic, this);
  }
}
