/*
 * Presents a flat network statistic grouped by component, where components are defined by method
 * filters. The constructor prepends a component name column to the self-and-total spec. getEntry
 * and getColumn answer column 0 from the statistic key and pass the other indexes, shifted by one,
 * to ProviderUtils. getStatisticName turns this provider's resource name into the name of the
 * snapshot statistic, carrying the filters across.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider extends NetworkTableProvider<CalledFilterStatistic> {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledFilterStatisticProvider}.
   */
  public CalledFilterStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Components (Flat)"), "views/filter_statistic.gif", ProviderUtils.getSelfAndTotalSpec(
      resourceName, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this filter")).prepend(I18n._t(TextType.XCOL, "Component"), I18n._t(TextType.XTOL, "The component name"), 73, NormalFilterEntity.class, "component_name"));
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalFilterEntity(statistic.getKey(entryId));
    } else {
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

  @Override
  protected ResourceName getStatisticName() {
    // The last element of the resource name must be a CreateCalledFilterStatisticProvider,
    // otherwise this cast throws ClassCastException; that element holds the method filters.
    Elements.CreateCalledFilterStatisticProvider lastElement = (Elements.CreateCalledFilterStatisticProvider) getResourceName().getLastElement();
    final MethodFilter[] filters = lastElement.getFilters();
    // The snapshot-side Elements class shares its simple name with the imported presentation one,
    // hence the full package name. The same filters are passed on, so the statistic is built for
    // the same filter set.
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateCalledFilterStatistic(filters));
  }

}
