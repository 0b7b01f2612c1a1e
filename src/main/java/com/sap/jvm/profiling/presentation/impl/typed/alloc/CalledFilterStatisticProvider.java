/*
 * Shows allocations grouped by component, using the method filters carried in the resource name,
 * as a table with the component name followed by the self-and-total columns. Display indices above
 * 0 are shifted down by one before ProviderUtils resolves them against the statistic. To locate
 * the statistic, the filters held by the last element of this provider's resource name are passed
 * into a snapshot-side CreateCalledFilterStatistic element that replaces it.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * 
 * The provider for {@link CalledFilterStatistic}s.<br>
 *
 */
public final class CalledFilterStatisticProvider extends AllocationTableProvider<CalledFilterStatistic> {

  public CalledFilterStatisticProvider(ResourceName rn) {
    super(rn, 
          I18n._t(I18n.TextType.XTBS, "Components (Flat)"), 
          "views/filter_statistic.gif", 
          ProviderUtils.getSelfAndTotalSpec(rn, 
                              I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"), 
                              false, 
                              true, 
                              SumBehavior.SUM_SELF)
          .prepend(I18n._t(I18n.TextType.XCOL, "Component"), 
                   I18n._t(I18n.TextType.XTOL, "The name of the component"), 
                   73, 
                   NormalFilterEntity.class, 
                   "component_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalFilterEntity(statistic.getKey(entryId));
    } else {
      return ProviderUtils.getEntry(entryId, column-1, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex) {
    if (columnIndex == 0) {
      return statistic.getKeyColumn();
    } else {
      return ProviderUtils.getColumn(statistic, columnIndex-1);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    // The last name element must be the presentation-side CreateCalledFilterStatisticProvider; any
    // other element type makes this cast throw ClassCastException. The two Elements classes
    // differ: this one is imported, while the snapshot one below is written out in full.
    Elements.CreateCalledFilterStatisticProvider currentScopateProvider = (Elements.CreateCalledFilterStatisticProvider) getResourceName().getLastElement();
    MethodFilter[] newFilters = currentScopateProvider.getFilters();
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.alloc.Elements.CreateCalledFilterStatistic(newFilters));
  }

}
