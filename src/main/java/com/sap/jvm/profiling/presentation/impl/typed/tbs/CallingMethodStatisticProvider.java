/*
 * Supplies a flat table of sampled time per calling method. Each row's key is shown as a
 * NormalMethod in column 0. All further columns are shifted down by one and served by
 * ProviderUtils from the CallingMethodStatistic. That statistic is addressed by a resource name
 * built from this provider's parent path.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Implements the provider for the method statistic view.
 */
public final class CallingMethodStatisticProvider extends PerformanceHotspotTableProvider<CallingMethodStatistic> {

  public CallingMethodStatisticProvider(final ResourceName aResourceName) {
    // The method column is prepended to the self-and-total spec and becomes column 0. The first
    // boolean passed here is false, whereas the package views pass true.
    super(aResourceName, I18n._t(TextType.XTBS, "Calling Methods (Flat)"), "views/method_statistic_calling.png", ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, true, SumBehavior.SUM_NONE).prepend(
        I18n._t(TextType.XCOL, ("Method")), I18n._t(TextType.XTOL, "The method name"), 73, NormalMethod.class, "method"));
  }
  
  @Override
  public ProviderEntry getEntry(final int aRowIndex, final int aColumnIndex) {
    // Column 0 wraps the row key in a NormalMethod entry. Every other column is looked up one
    // index lower in the self-and-total spec.
    if (aColumnIndex == 0) {
      return new NormalMethod(statistic.getKey(aRowIndex));
    }
    return ProviderUtils.getEntry(aRowIndex, aColumnIndex - 1, statistic, this);
  }

  @Override
  public Column getColumn(final int aColumnIndex) {
    // The key column is served directly by the statistic. Value columns use the same minus-one
    // offset as getEntry.
    if (aColumnIndex == 0) {
      return statistic.getKeyColumn();
    }
    return ProviderUtils.getColumn(statistic, aColumnIndex - 1);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The statistic's name is this provider's name with its last element replaced by the element
    // that creates the method statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatistic());
  }

}
