/*
 * Supplies a flat table of blocking statistics grouped by class, built the same way as the other
 * flat blocking tables. A class-name key column is prepended to the shared self-and-total spec,
 * which is built with true and SumBehavior.SUM_SELF. Requests for column 0 go to the statistic's
 * key, and all later columns are handed to ProviderUtils with their index lowered by one.
 * getStatisticName derives the statistic's name from this provider's resource name alone.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledMethodStatisticByClassProvider
    extends SynchronizationTableProvider<BlockingCalledMethodStatisticByClass> {
  public BlockingCalledMethodStatisticByClassProvider(final ResourceName resourceName) {
    super(resourceName,
          I18n._t(I18n.TextType.XTBS, "Blocking Classes"),
          "views/class_statistic.gif",
          ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "any method of this class"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another method"),
                                                  true,
                                                  SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Class"),
                                                      I18n._t(I18n.TextType.XTOL, "The class name"), 41,
                                                      NormalClass.class, "class_name"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    // The key at entryId is shown as a class; column 1, for example, becomes value column 0 for
    // ProviderUtils.
    if (column == 0) {
      return new NormalClass(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic) this.statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    // Keeps the same index shift as getEntry, so a cell and its column description refer to the
    // same value column.
    if (columnIndex == 0) {
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex-1, (SelfAndTotalValueStatistic) this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateBlockingCalledMethodStatisticByClass());
  }
}
