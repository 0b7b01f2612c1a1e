/*
 * Supplies a flat table of blocking statistics per method. A method key column is prepended to the
 * shared blocking self-and-total spec, which is built with true and SumBehavior.SUM_SELF, so the
 * table has one more column than that spec. getEntry and getColumn serve column 0 from the
 * statistic's keys and pass higher indexes to ProviderUtils lowered by one, while getStatisticName
 * replaces the last element of the provider's resource name with a method statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCalledMethodStatisticProvider extends
    SynchronizationTableProvider<BlockingCalledMethodStatistic> {

  public BlockingCalledMethodStatisticProvider(final ResourceName resourceName) {
    super(resourceName,
          I18n._t(I18n.TextType.XTBS, "Blocking Methods (Flat)"),
          "views/method_statistic_called.png",
          ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                    I18n.__("Entity, ex: total time {0} was running",
                                                            "this method"),
                                                    I18n.__("blocked Entity, ex: something was blocking {0}",
                                                            "another method"),
                                                    true,
                                                    SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Method"),
                                                        I18n._t(I18n.TextType.XTOL, "The method name"), 41,
                                                        NormalMethod.class, "method"));
  }

  @Override
  public ProviderEntry getEntry(final int entryId, final int column) {
    if (column == 0) {
      // The key at entryId is wrapped as a method; column 3, for example, is read as value column
      // 2 of the statistic.
      return new NormalMethod(this.statistic.getKey(entryId));
    }
    return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic) this.statistic, this);
  }

  @Override
  public Column getColumn(final int columnIndex) {
    if (columnIndex == 0) {
      // Index 0 is the statistic's own key column; the same one-index shift as in getEntry keeps
      // headers aligned with cells.
      return this.statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(columnIndex-1, (SelfAndTotalValueStatistic) this.statistic);
  }

  @Override
  protected ResourceName getStatisticName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodStatistic());
  }
}
