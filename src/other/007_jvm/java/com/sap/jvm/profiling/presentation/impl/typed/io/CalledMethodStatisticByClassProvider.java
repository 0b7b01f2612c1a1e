/*
 * Presents an I/O table grouped by class: the first column holds the class, and the remaining
 * columns come from the self-and-total spec. getStatisticName derives the statistic's resource
 * name from this provider's own name, and getEntry and getColumn read the inherited statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassProvider extends IOTableProvider<CalledMethodStatisticByClass> {
  public CalledMethodStatisticByClassProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Classes"), "views/io_file_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName, true, I18n
        .__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method of this class")).<NormalClass> prepend(I18n._t(I18n.TextType.XCOL, "Class"),
        I18n._t(I18n.TextType.XTOL, "The class name"), 1, true, NormalClass.class, "class_name", true, true));
  }

  @Override
  protected ResourceName getStatisticName() {
    // The last element of this provider's name is replaced by the element that creates the
    // per-class statistic, leaving the rest of the path unchanged.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClass());
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalClass(statistic.getKey(entryId));
    } else {
      // Every column after the class maps to spec index minus one, matching the offset used in
      // getColumn.
      return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }
  }
}
