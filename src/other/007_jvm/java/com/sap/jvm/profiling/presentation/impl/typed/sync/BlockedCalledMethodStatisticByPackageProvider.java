/*
 * Supplies a flat table of blocked time per package. The constructor prepends a package column to
 * the blocked self-and-total spec. getEntry and getColumn treat column 0 as the package key and
 * pass every other column to ProviderUtils with the index reduced by one. getStatisticName swaps
 * the last resource name element for the snapshot statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for flat list of blocked time for each package
 *
 */
public final class BlockedCalledMethodStatisticByPackageProvider extends SynchronizationTableProvider<BlockedCalledMethodStatisticByPackage> {
  /**
   * Constructor
   * @param resourceName the resource name
   */
  public BlockedCalledMethodStatisticByPackageProvider(final ResourceName resourceName) {
    // The package column sits at index 0 ahead of the ProviderUtils value columns, and the spec
    // flag is true, as for the other flat tables here.
    super( resourceName, I18n._t(I18n.TextType.XTBS, "Blocked Packages (Flat)"), "types/package.gif", ProviderUtils.getBlockedSelfAndTotalSpec( //$NON-NLS-1$
        resourceName, I18n.__("Entity, ex: total time {0} was running", "a method in this package"), true).prepend( //$NON-NLS-1$ //$NON-NLS-2$
        I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package"), 1, true, NormalPackage.class, "package", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final int entryId, final int col) {
    // The row key is wrapped as a package entry.
    if(col == 0) {
      return new NormalPackage(this.statistic.getKey(entryId));
    }
  
    // For example, col 1 becomes spec column 0.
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
    // The snapshot element takes no arguments, so the rest of the resource path alone selects the
    // data.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByPackage());
  }
}
