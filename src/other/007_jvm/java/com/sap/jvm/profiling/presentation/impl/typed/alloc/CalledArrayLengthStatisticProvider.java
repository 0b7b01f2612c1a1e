/*
 * Table provider for the called array length distribution. It puts a "Length" key column in front
 * of the self and total columns, and the entity text in their labels is "this component". Column 0
 * shows the statistic key. Every higher index is reduced by one before it is passed to
 * ProviderUtils. The statistic is located by replacing the last element of this resource's name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledArrayLengthStatisticProvider extends AllocationTableProvider<CalledArrayLengthStatistic> {

  /**
   * @param name The outer resource's name
   */
  public CalledArrayLengthStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Array Length Distribution"), "types/array_dimensions.gif",
        ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"),
            false, false).prepend(I18n._t(I18n.TextType.XCOL, "Length"), I18n._t(I18n.TextType.XTOL, "The array length"), 1, true, NormalArrayLength.class, "array_length", true, true));
  }

  public ProviderEntry getEntry(int row, int column) {
    if (column == 0) {
      // The key column is built from the row's key; the shift below keeps the shared columns in
      // ProviderUtils' own numbering.
      return new NormalArrayLength(this.statistic.getKey(row));
    }
    return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
  }

  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      // Sorting or filtering on column 0 works on the statistic's key column.
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.impl.typed.alloc.AllocationTableProvider#getStatisticName()
   */
  protected ResourceName getStatisticName() {
    // The backing statistic shares every element but the last with this provider's name.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledArrayLengthStatistic());
  }
}
