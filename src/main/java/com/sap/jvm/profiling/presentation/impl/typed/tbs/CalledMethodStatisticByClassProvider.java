/*
 * Presents a flat table of time statistics grouped by class, with the class in column 0 and
 * self-and-total value columns after it. Indices above zero are shifted down by one and forwarded
 * to ProviderUtils. The entry and column lookups must therefore stay in step with the spec, which
 * puts the class column in front. The backing statistic's name replaces the last element of this
 * provider's resource name with the by-class creation element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledMethodStatisticByClassProvider
    extends PerformanceHotspotTableProvider<CalledMethodStatisticByClass>
{

  public CalledMethodStatisticByClassProvider(final ResourceName name)
  {

    super(
        name,
        I18n._t(I18n.TextType.XTBS, "Classes"),
        "views/class_statistic.gif",
        ProviderUtils
            .getSelfAndTotalSpec(name, I18n.__(
                "Entity (plural), ex: total time {0} were running",
                "methods of this class"), true, true, SumBehavior.SUM_SELF)
            .prepend(I18n
                .       _t(I18n.TextType.XCOL, "Class"),
                I18n._t(I18n.TextType.XTOL, "The class name"),
                73,
                NormalClass.class,
                "class_name"));
  }

  public ProviderEntry getEntry(final int i, final int j)
  {
    if (j == 0) {
      return new NormalClass(statistic.getKey(i));
    }
    else {
      // For example, j = 2 becomes value column 1 of row i.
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
    // Only the last element is swapped; the elements before it are kept as they are.
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateCalledMethodStatisticByClass());
  }

}
