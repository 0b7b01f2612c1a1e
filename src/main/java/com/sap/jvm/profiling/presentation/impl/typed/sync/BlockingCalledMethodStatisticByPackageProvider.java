/*
 * Supplies a flat table of blocking statistics grouped by package. A package key column is
 * prepended to the shared blocking self-and-total spec. The provider therefore answers column 0
 * from the statistic's keys and forwards every other column to ProviderUtils one index lower. The
 * statistic is located by swapping the last element of the provider's resource name for a
 * by-package statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledMethodStatisticByPackageProvider
    extends SynchronizationTableProvider<BlockingCalledMethodStatisticByPackage> {
  public BlockingCalledMethodStatisticByPackageProvider(final ResourceName resourceName) {
    super(resourceName,
          I18n._t(I18n.TextType.XTBS, "Blocking Packages (Flat)"),
          "types/package.gif",
          ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "any method in this package"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another method"),
                                                  true,
                                                  SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Package"),
                                                      I18n._t(I18n.TextType.XTOL, "The package"), 41,
                                                      NormalPackage.class, "package"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    // Each package key is wrapped in a NormalPackage entry, unlike the hierarchical package view,
    // which uses NormalPackagePart.
    if (column == 0) {
      return new NormalPackage(this.statistic.getKey(entryId));
    }

    // Column 4, for example, is read as value column 3 of the statistic.
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic) this.statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    // getEntry and getColumn must apply the same shift, or the cells and headers of the value
    // columns would no longer line up.
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex-1, (SelfAndTotalValueStatistic) this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateBlockingCalledMethodStatisticByPackage());
  }
}
