/*
 * Presents a flat table of time statistics grouped by package. The hierarchical view of the same
 * data is a separate tree provider. Column 0 holds the package key, and all later columns are
 * self-and-total values fetched through ProviderUtils with the index reduced by one. The statistic
 * name is built by swapping the last element of this provider's resource name for the by-package
 * creation element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByPackageProvider
    extends PerformanceHotspotTableProvider<CalledMethodStatisticByPackage>
{

  public CalledMethodStatisticByPackageProvider(final ResourceName name)
  {
    super(
        name,
        I18n._t(I18n.TextType.XTBS, "Packages (Flat)"),
        "types/package.gif",
        ProviderUtils
            .getSelfAndTotalSpec(name, I18n.__(
                "Entity (plural), ex: total time {0} were running",
                "methods of this package"), true, true, SumBehavior.SUM_SELF)
            .prepend(I18n
                .       _t(I18n.TextType.XCOL, "Package"),
                I18n._t(I18n.TextType.XTOL, "The package"),
                73,
                NormalPackage.class,
                "package"));
  }

  public ProviderEntry getEntry(final int i, final int j)
  {
    if (j == 0) {
      // Column 0 alone reads the row key directly.
      return new NormalPackage(statistic.getKey(i));
    }
    else {
      // For example, j = 5 is passed on as value column 4.
      return ProviderUtils
          .getEntry(i, j - 1, (SelfAndTotalValueStatistic)statistic, this);
    }
  }

  public Column getColumn(final int i)
  {
    if (i == 0) {
      // Index 0 is served by the statistic's own key column rather than by ProviderUtils.
      return statistic.getKeyColumn();
    }
    else {
      return ProviderUtils.getColumn(((SelfAndTotalValueStatistic)statistic), i - 1);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateCalledMethodStatisticByPackage());
  }

}
