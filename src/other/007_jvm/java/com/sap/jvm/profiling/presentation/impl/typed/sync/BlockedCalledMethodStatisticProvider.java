/*
 * Supplies a flat table of blocked time per method. The constructor prepends a method column to
 * the blocked self-and-total spec. getEntry and getColumn map column 0 to the method key and pass
 * every other column to ProviderUtils, shifted down by one. getStatisticName swaps the last
 * resource name element for the snapshot statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for flat list of blocked time for each method
 *
 */
public final class BlockedCalledMethodStatisticProvider extends SynchronizationTableProvider<BlockedCalledMethodStatistic> {
  /**
   * Constructor
   * @param resourceName the resource name
   */
  public BlockedCalledMethodStatisticProvider(final ResourceName resourceName) {
    // The method column is prepended at index 0, and the flag true matches the other flat table
    // providers here.
    super( resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Methods (Flat)"), "views/method_statistic_called.png", ProviderUtils.getBlockedSelfAndTotalSpec( //$NON-NLS-1$
        resourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), true).prepend( //$NON-NLS-1$ //$NON-NLS-2$
        I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 1, true, NormalMethod.class, "method", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final int entryId, final int col) {
    // The row key is wrapped as a method entry for display.
    if(col == 0) {
      return new NormalMethod(this.statistic.getKey(entryId));
    }
  
    // For example, col 4 becomes spec column 3.
    return ProviderUtils.getEntry(entryId, col - 1, this.statistic, this);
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
    // The new element takes no arguments; only the last path element changes.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatistic());
  }
}
