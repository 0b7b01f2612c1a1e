/*
 * Presents a flat per-component I/O table whose first column holds the component, while the
 * remaining columns come from the self-and-total spec. getStatisticName reads the method filters
 * carried by this provider's own name element and passes them into the statistic's name. getEntry
 * and getColumn then read the inherited statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider extends IOTableProvider<CalledFilterStatistic> {

  public CalledFilterStatisticProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Components (Flat)"), "views/filter_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName, true,
        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this filter")).<NormalFilterEntity> prepend(I18n._t(I18n.TextType.XCOL,
        "Component"), I18n._t(I18n.TextType.XTOL, "The component name"), 1, true, NormalFilterEntity.class, "component_name", true, true));
  }

  @Override
  protected ResourceName getStatisticName() {
    // The cast requires this provider's name to end in a CreateCalledFilterStatisticProvider
    // element; any other last element throws ClassCastException.
    Elements.CreateCalledFilterStatisticProvider lastElement = (Elements.CreateCalledFilterStatisticProvider) getResourceName().getLastElement();
    MethodFilter[] filters = lastElement.getFilters();
    // The snapshot-level Elements class is written out in full because the imported simple name
    // Elements refers to the presentation-level class. The same filters are carried over, so the
    // statistic is grouped by exactly those filters.
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCalledFilterStatistic(filters));
  }
  
  @Override
  public ProviderEntry getEntry(int entryId, int column) {
    if (column == 0) {
      return new NormalFilterEntity(statistic.getKey(entryId));
    } else {
      // Table column 1 is spec column 0, and getColumn applies the same offset.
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
