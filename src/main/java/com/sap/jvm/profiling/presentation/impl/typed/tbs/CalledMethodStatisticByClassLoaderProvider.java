/*
 * Presents a flat table of time statistics grouped by class loader. Column 0 shows the class
 * loader key. Every other column is a self-and-total value column answered by ProviderUtils, with
 * the index shifted down by one. The statistic's resource name is this provider's name with its
 * last element replaced by a snapshot element that creates the by-class-loader statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassLoaderProvider
    extends PerformanceHotspotTableProvider<CalledMethodStatisticByClassLoader>
{
  public CalledMethodStatisticByClassLoaderProvider(final ResourceName name)
  {
    super(
        name,
        I18n._t(I18n.TextType.XTBS, "Class Loaders"),
        "types/class_loader.gif",
        ProviderUtils
            .getSelfAndTotalSpec(name, I18n.__(
                "Entity (plural), ex: total time {0} were running",
                "methods of this class loader"), true, true, SumBehavior.SUM_SELF)
            .prepend(
                I18n._t(I18n.TextType.XCOL, "Class loader"),
                I18n._t(I18n.TextType.XTOL, "The class loader"),
                73,
                NormalClassLoader.class,
                "class_loader"));
  }

  public ProviderEntry getEntry(int i, int j)
  {
    if (j == 0) {
      return new NormalClassLoader(statistic
          .getKey(i));
    }
    else {
      // For example, column 1 maps to value column 0, which is the first column of the
      // self-and-total spec.
      return ProviderUtils
          .getEntry(i, j - 1, (SelfAndTotalValueStatistic)statistic, this);
    }
  }

  public Column getColumn(int j)
  {
    if (j == 0) {
      return statistic.getKeyColumn();
    }
    else {
      return ProviderUtils.getColumn(((SelfAndTotalValueStatistic)statistic), j - 1);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // Every element except the last is kept, so the statistic name shares this provider's prefix.
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateCalledMethodStatisticByClassLoader());
  }

}
