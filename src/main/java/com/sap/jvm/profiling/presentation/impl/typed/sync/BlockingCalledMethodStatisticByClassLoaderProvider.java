/*
 * Supplies a flat table of blocking statistics grouped by class loader. The constructor prepends a
 * loader key column to the shared blocking self-and-total spec. Column 0 therefore comes from the
 * statistic's key, and every later column is passed to ProviderUtils with its index lowered by
 * one. The statistic is named by replacing the last element of this provider's resource name with
 * a class-loader statistic element, which takes no parameters from it.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledMethodStatisticByClassLoaderProvider extends
    SynchronizationTableProvider<BlockingCalledMethodStatisticByClassLoader> {
  public BlockingCalledMethodStatisticByClassLoaderProvider(final ResourceName resourceName) {
    super(resourceName,
          I18n._t(I18n.TextType.XTBS, "Blocking Class Loaders"),
          "types/class_loader.gif",
          ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "any method loaded by this class loader"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another method"),
                                                  true,
                                                  SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Loader"),
                                                      I18n._t(I18n.TextType.XTOL, "The class loader"), 41,
                                                      NormalClassLoader.class, "class_loader"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    // Column 0 wraps the entry's key as a class loader; column 2, for example, is read as value
    // column 1 of the statistic.
    if (column == 0) {
      return new NormalClassLoader(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic) this.statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    // Index 0 is answered by the statistic's own key column; indexes from 1 on map to
    // ProviderUtils columns from 0.
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex-1, (SelfAndTotalValueStatistic) this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateBlockingCalledMethodStatisticByClassLoader());
  }
}
