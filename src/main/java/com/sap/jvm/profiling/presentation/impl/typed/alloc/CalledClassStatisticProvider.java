/*
 * Shows allocations grouped by class as a table whose first two columns both come from the same
 * statistic key: the object's type and then its class name, followed by the self-and-total
 * columns. Both getEntry and getColumn subtract two from any later index before delegating to
 * ProviderUtils, so display column 2 is statistic column 0. The statistic is found by replacing
 * the last element of the resource name with a CreateCalledClassStatistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The provider for {@link CalledClassStatistic}s.<br>
 *
 */
public final class CalledClassStatisticProvider extends AllocationTableProvider<CalledClassStatistic> {

  public CalledClassStatisticProvider(ResourceName rn) {
    // Each prepend puts its column in front, so the type column, prepended last, ends up at index
    // 0 and the class column at index 1.
    super(rn, 
          I18n._t(I18n.TextType.XTBS, "Allocated Objects"), 
          "views/class_statistic.gif", 
          ProviderUtils.getSelfAndTotalSpec(rn, 
                              I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this class"), 
                              false, 
                              false, 
                              SumBehavior.SUM_SELF)
          .prepend(I18n._t(I18n.TextType.XCOL, "Class"), 
                   I18n._t(I18n.TextType.XTOL, "The class of the allocated object"), 
                   73, 
                   NormalClass.class, 
                   "class_name")
          .prepend(I18n._t(I18n.TextType.XCOL, ""), 
                   I18n._t(I18n.TextType.XTOL, "The type of the allocated object"), 
                   16385, 
                   NormalClassType.class, 
                   "class_type"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalClassType(statistic.getKey(entryId));
    } else if (column == 1) {
      return new NormalClass(statistic.getKey(entryId));
    } else {
      return ProviderUtils.getEntry(entryId, column-2, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      // The type column is rendered from the key but has no column of its own in the statistic,
      // hence null; the key column is mapped to index 1 instead.
      return null;
    } else if (columnIndex == 1) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(statistic, columnIndex-2);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledClassStatistic());
  }

}
