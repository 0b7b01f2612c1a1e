/*
 * Presents a method-parameter statistic as a hotspot table: a parameter-definition column, an
 * invocation-count column, then the self and total columns from ProviderUtils.getSelfAndTotalSpec.
 * Column 0 comes from the statistic's key and column 1 from its other value. Every index from 2
 * upward is shifted down by two and passed to ProviderUtils. The prepend order in the constructor,
 * getEntry and getColumn therefore share one column layout.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodParameterStatisticProvider extends PerformanceHotspotTableProvider<MethodParameterStatistic>
{

  public MethodParameterStatisticProvider(ResourceName resourceName)
  {
    // The two prepends add columns ahead of the self/total spec. The indices used in getEntry and
    // getColumn, 0 for the definition and 1 for invocations, must match the order these calls
    // produce, or headers and values would no longer line up.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Method Parameters"), "views/method_parameter_statistic.gif", ProviderUtils.getSelfAndTotalSpec(resourceName,
    		I18n.__("Entity, ex: total time {0} was running", "this method"),
              false, false)
        .prepend(I18n._t(I18n.TextType.XCOL, "Invocations"), I18n._t(I18n.TextType.XTOL, "The number of method invocations"),2, NrOfInvocations.class, "nr_method_invocations")
        .prepend(I18n._t(I18n.TextType.XCOL, "Parameter Definition"), I18n._t(I18n.TextType.XTOL, "The name of the parameter definition"),269, NormalParameterSpec.class, "method_parameter_definition")
        );
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    // Example: column 5 is passed to ProviderUtils as its column 3, while columns 0 and 1 read the
    // key's name and the other value's total invocations.
    if (column == 0)
    {
      // name
      return new NormalParameterSpec(statistic.getKey(entryId).getName());
    }
    else if (column == 1)
    {
      // nr of method invocations
      return new NrOfInvocations(statistic.getOther(entryId).getTotalInvocations());
    }
    else
    {
      // self and total values
      return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
    }
  }

  @Override
  public Column getColumn(int columnIndex)
  {
    if (columnIndex == 0)
    {
      // name
      return statistic.getKeyColumn();
    }
    else if (columnIndex == 1)
    {
      // nr of method invocations
      return statistic.getOtherColumn();
    }
    else
    {
      // self and total values
      return ProviderUtils.getColumn(statistic, columnIndex - 2);
    }
  }

  @Override
  protected ResourceName getStatisticName()
  {
    // Derives the statistic's resource name by replacing this provider's last element with the
    // method-parameter statistic element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateMethodParameterStatistic());
  }
}
