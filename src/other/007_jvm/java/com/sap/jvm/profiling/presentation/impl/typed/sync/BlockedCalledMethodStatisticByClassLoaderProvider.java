/*
 * Supplies a flat table of blocked time summed per class loader. The constructor prepends a loader
 * column to the blocked self-and-total spec. getEntry and getColumn send column 0 to the
 * statistic's key and hand every other column to ProviderUtils with the index reduced by one.
 * getStatisticName derives the snapshot statistic name by swapping the last resource name element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for a list of all blocked classloaders with sum of 
 * blocked time
 *
 */
public final class BlockedCalledMethodStatisticByClassLoaderProvider extends SynchronizationTableProvider<BlockedCalledMethodStatisticByClassLoader> {
  /**
   * Constructs a provider for classloader statistics.
   * @param resourceName the resource name 
   */
  public BlockedCalledMethodStatisticByClassLoaderProvider(final ResourceName resourceName) {
    // The loader column is prepended at index 0, and the blocked value columns from ProviderUtils
    // follow it.
    super(
        resourceName, 
        I18n._t(I18n.TextType.XTBS, "Blocked Class Loaders"),
        "types/class_loader.gif",
        ProviderUtils.getBlockedSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "a method loaded by this class loader"), true).prepend(I18n._t(I18n.TextType.XCOL, "Loader"), 
            I18n._t(I18n.TextType.XTOL, "The class loader"), 1, true, NormalClassLoader.class, "class_loader", true, true));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProviderEntry getEntry(final int entryId, final int col) {
    // The row key is wrapped as a class loader entry for the first column.
    if(col == 0) {
      return new NormalClassLoader(this.statistic.getKey(entryId));
    }
    
    // For example, col 2 becomes spec column 1 of the self-and-total values.
    return ProviderUtils.getEntry(entryId, col - 1, this.statistic, this);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Column getColumn(final int columnIndex) {
    // The key column backs index 0 for this table.
    if(columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    
    return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The new element takes no arguments, so the statistic name depends only on the resource path
    // in front of it.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByClassLoader());
  }
}
