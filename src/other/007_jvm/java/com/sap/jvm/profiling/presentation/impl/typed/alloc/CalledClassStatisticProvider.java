/*
 * Table provider for allocated objects grouped by class, with two columns in front of the self and
 * total columns. The second prepend puts the type column first, so index 0 is the type and index 1
 * is the class, both built from the same key. Higher indices are reduced by two for ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledClassStatisticProvider extends AllocationTableProvider<CalledClassStatistic> {

  public CalledClassStatisticProvider(ResourceName name) {
    super(name, 
          I18n._t(I18n.TextType.XTBS, "Allocated Objects"),
          "views/class_statistic.gif",
          ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this class"), false, false).
            prepend(I18n._t(I18n.TextType.XCOL, "Class"), I18n._t(I18n.TextType.XTOL, "The class of the allocated object"), 1, true, NormalClass.class, "class_name", true, true).
            prepend(I18n._t(I18n.TextType.XCOL, ""), I18n._t(I18n.TextType.XTOL, "The type of the allocated object"), 1, false, NormalClassType.class, "class_type", false, false)
          );
  }

  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      // Columns 0 and 1 both wrap the same key, once as a type and once as a class name.
      return new NormalClassType(this.statistic.getKey(entryId));
    } else if (column == 1) {
      return new NormalClass(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
  }

  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      // The type column has no backing column and returns null, matching the spec that marks it
      // not sortable; callers must handle null.
      return null;
    } else if (columnIndex == 1) {
      return this.statistic.getKeyColumn();
    }
    // Shifting by two keeps the shared columns in ProviderUtils' own numbering.
    return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
  }

  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledClassStatistic());
  }
}
