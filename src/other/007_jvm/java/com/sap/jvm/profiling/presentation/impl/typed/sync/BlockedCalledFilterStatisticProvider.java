/*
 * Supplies a flat table of blocked time grouped by component, where the components are selected by
 * a set of method filters. The constructor builds the column spec by taking the blocked
 * self-and-total columns from ProviderUtils and prepending a component-name column at index 0.
 * getEntry and getColumn both send column 0 to the statistic's key. They shift every other index
 * down by one before delegating to ProviderUtils, so both methods must stay in step with that
 * spec. getStatisticName turns this provider's resource name into the name of the snapshot
 * statistic it reads, carrying the filters across.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * provider class for flat list of blocked time for specified components
 *
 */
public final class BlockedCalledFilterStatisticProvider extends SynchronizationTableProvider<BlockedCalledFilterStatistic> {

  /**
   * Constructs a new component statistic provider with the specified resource name
   * @param resourceName the resource name
   */
  public BlockedCalledFilterStatisticProvider(final ResourceName resourceName) {
    // The spec flag is true here, as in the other flat table providers in this package except the
    // thread annotation one; the hierarchical providers pass false.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Components (Flat)"), "views/filter_statistic.gif", ProviderUtils.getBlockedSelfAndTotalSpec( //$NON-NLS-1$
        resourceName, I18n.__("Entity, ex: total time {0} was running", "this component"), true).prepend(I18n._t(I18n.TextType.XCOL, "Component"), //$NON-NLS-1$
        I18n._t(I18n.TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class, "component_name", true, true)); //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    // Column 0 is the prepended component column, so its entry is built directly from the
    // statistic row's key.
    if(column == 0) {
      return new NormalFilterEntity(this.statistic.getKey(entryId));
    }
    
    // For example, view column 3 becomes spec column 2, because the prepended component column
    // holds index 0.
    return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Column getColumn(final int columnIndex) {
    if(columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    
    return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    
    // The cast requires the last resource name element to be a filter statistic provider element;
    // any other element type throws ClassCastException.
    final Elements.CreateBlockedCalledFilterStatisticProvider lastElement = (Elements.CreateBlockedCalledFilterStatisticProvider) this.getResourceName().getLastElement();
    final MethodFilter[] filters = lastElement.getFilters();
    
    // The presentation-level last element is replaced by a snapshot-level element holding the same
    // filters, and the rest of the resource path is kept as is.
    return this.getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockedCalledFilterStatistic(filters));
  }
}
