/*
 * Supplies a flat table of blocking statistics grouped by component, restricted by method filters
 * carried in the resource name. The column spec is the shared blocking self-and-total spec with a
 * component key column prepended at index 0. getEntry and getColumn therefore answer index 0 from
 * the statistic's key and lower every other index by one before delegating to ProviderUtils.
 * getStatisticName turns the filters of this provider's resource element into the name of the
 * statistic to load.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledFilterStatisticProvider
    extends
    SynchronizationTableProvider<BlockingCalledFilterStatistic> {
  public BlockingCalledFilterStatisticProvider(final ResourceName resourceName) {
    super(resourceName,
          I18n._t(I18n.TextType.XTBS, "Blocking Components (Flat)"),
          "views/filter_statistic.gif",
          ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "this component"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another component"), true, SumBehavior.SUM_SELF)
                                                  .prepend(I18n._t(I18n.TextType.XCOL, "Component"),
                                                      I18n._t(I18n.TextType.XTOL, "The name of the component"), 41,
                                                      NormalFilterEntity.class, "component_name"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    // Column 0 is the prepended component column; any other column is reduced by one, so column 3
    // here becomes value column 2 in ProviderUtils.
    if (column == 0) {
      return new NormalFilterEntity(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic) this.statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex-1, (SelfAndTotalValueStatistic) this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The last element of the resource name must be the presentation-level provider element, or
    // this cast throws ClassCastException; its filters are passed unchanged to the snapshot-level
    // statistic element that takes its place.
    final Elements.CreateBlockingCalledFilterStatisticProvider createBlockingCalledFilterStatisticProvider =
        (Elements.CreateBlockingCalledFilterStatisticProvider)getResourceName().getLastElement();
    final MethodFilter[] filters = createBlockingCalledFilterStatisticProvider.getFilters();
    return getResourceName().stripLastElement().addElement(
        new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockingCalledFilterStatistic(filters));
  }
}
