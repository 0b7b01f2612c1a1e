/*
 * Presents a flat table of time statistics per component, where the components come from the
 * method filters carried in this provider's resource name. Column 0 is the component itself. Every
 * further column is a self-and-total value column served by ProviderUtils, with the index shifted
 * down by one. getStatisticName turns the provider's last name element into the matching snapshot
 * element with the same filters.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledFilterStatisticProvider
    extends PerformanceHotspotTableProvider<CalledFilterStatistic>
{

  public CalledFilterStatisticProvider(final ResourceName name)
  {

    super(
        name,
        I18n._t(I18n.TextType.XTBS, "Components (Flat)"),
        "views/filter_statistic.gif",
        ProviderUtils
            .getSelfAndTotalSpec(name, I18n.__(
                "Entity, ex: total time {0} was running",
                "this component"), false, true, SumBehavior.SUM_SELF)
            .prepend(I18n
                .       _t(I18n.TextType.XCOL, "Component"),
                I18n._t(I18n.TextType.XTOL, "The component name"),
                73,
                NormalFilterEntity.class,
                "component_name"));
  }

  public ProviderEntry getEntry(final int i, final int j)
  {
    if (j == 0) {
      return new NormalFilterEntity(statistic.getKey(i));
    }
    else {
      // For example, j = 3 requests value column 2 of row i.
      return ProviderUtils
          .getEntry(i, j - 1, (SelfAndTotalValueStatistic)statistic, this);
    }
  }

  public Column getColumn(final int i)
  {
    if (i == 0) {
      return statistic.getKeyColumn();
    }
    else {
      return ProviderUtils.getColumn(((SelfAndTotalValueStatistic)statistic), i - 1);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // The last element must be a CreateCalledFilterStatisticProvider, otherwise the cast throws
    // ClassCastException. Its filters are passed unchanged to the snapshot-level element that
    // replaces it.
    final Elements.CreateCalledFilterStatisticProvider element =
        (Elements.CreateCalledFilterStatisticProvider)getResourceName().getLastElement();
    final MethodFilter[] filters = element.getFilters();
    return getResourceName().stripLastElement().addElement(
        new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCalledFilterStatistic(filters));
  }

}
