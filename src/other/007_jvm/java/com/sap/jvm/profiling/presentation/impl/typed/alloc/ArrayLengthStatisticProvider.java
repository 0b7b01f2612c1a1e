/*
 * Table provider for the array length distribution with byte and object counts. It puts a "Length"
 * key column in front of the shared bytes-and-objects columns. Every column index above 0 is
 * shifted down by one before it is passed to ProviderUtils, so the shared columns keep their own
 * numbering. The statistic is found by swapping the last element of this provider's resource name
 * for a create-array-length-statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.ArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ArrayLengthStatisticProvider extends AllocationTableProvider<ArrayLengthStatistic> {

  /**
   * @param name The outer resource's name
   */
  public ArrayLengthStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Array Length Distribution"), "types/array_dimensions.gif",
        ProviderUtils.getBytesAndObjectsSpec(name).prepend(I18n._t(I18n.TextType.XCOL, "Length"),
            I18n._t(I18n.TextType.XTOL, "The array length"), 1, true, NormalArrayLength.class, "array_length", true, true));
  }

  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // Column 0 shows the statistic's key; entryId is used as the statistic row index.
      return new NormalArrayLength(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.presentation.impl.typed.alloc.AllocationTableProvider#getStatisticName()
   */
  protected ResourceName getStatisticName() {
    // The statistic lives next to this provider in the name tree: same prefix, different last
    // element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateArrayLengthStatistic());
  }
}
