/*
 * Flat table provider for called statistics grouped by component (method filter). A "Component"
 * key column is put in front of the self and total columns. getStatisticName reads the filters
 * from this provider's own last name element and passes the same filters to the snapshot-side
 * statistic element. That element replaces the provider's last element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider extends AllocationTableProvider<CalledFilterStatistic> {

  public CalledFilterStatisticProvider(ResourceName name) {
    super(name, I18n._t(I18n.TextType.XTBS, "Components (Flat)"), "views/filter_statistic.gif",
        ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"), false, true).prepend(I18n._t(I18n.TextType.XCOL, "Component"), I18n._t(I18n.TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class, "component_name", true, true));
  }

  public ProviderEntry getEntry(int entryId, int column) {
    // Prepend the special NormalFilterEntity column
    if (column == 0) {
      return new NormalFilterEntity(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }

  public Column getColumn(int columnIndex) {
    // Column 0 maps to the statistic's key column, and the other indices are shifted down by one.
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
  }

  protected ResourceName getStatisticName() {
    // The last name element must be a CreateCalledFilterStatisticProvider, or the cast throws
    // ClassCastException. Its filters select which components the statistic groups by.
    Elements.CreateCalledFilterStatisticProvider lastElement = (Elements.CreateCalledFilterStatisticProvider) getResourceName().getLastElement();
    MethodFilter[] filters = lastElement.getFilters();
    // The snapshot-side Elements class is fully qualified because the imported Elements is the
    // presentation one.
    return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.alloc.Elements.CreateCalledFilterStatistic(filters));
  }
}
