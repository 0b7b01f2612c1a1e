/*
 * Shows allocations grouped by the class of the methods as a table, class name first, then the
 * self-and-total columns. Index 0 maps to the statistic key, and every higher display index is
 * reduced by one before ProviderUtils resolves it, so display column 1 is statistic column 0. The
 * statistic is reached by replacing the last resource name element with
 * CreateCalledMethodStatisticByClass.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The provider for {@link CalledMethodStatisticByClass}es.<br>
 *
 */
public final class CalledMethodStatisticByClassProvider extends AllocationTableProvider<CalledMethodStatisticByClass> {

  public CalledMethodStatisticByClassProvider(ResourceName rn) {
    super(rn, 
          I18n._t(I18n.TextType.XTBS, "Classes"), 
          "views/class_statistic.gif",
          ProviderUtils.getSelfAndTotalSpec(rn,
                              I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods of this class"), true, true, SumBehavior.SUM_SELF)
              .prepend(I18n._t(I18n.TextType.XCOL, "Class"),
                       I18n._t(I18n.TextType.XTOL, "The class name"),
                       73,
                       NormalClass.class,
                       "class_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalClass(statistic.getKey(entryId));
    } else {
      return ProviderUtils.getEntry(entryId, column-1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      // This offset must stay equal to the one in getEntry; otherwise the entry and the column
      // returned for the same display index would refer to different statistic columns.
      return ProviderUtils.getColumn(statistic, columnIndex-1);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClass());
  }

}
