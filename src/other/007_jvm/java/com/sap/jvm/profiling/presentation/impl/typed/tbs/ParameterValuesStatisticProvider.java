/*
 * Presents a parameter-values statistic as a hotspot table: a value column, an invocation-count
 * column, and the self and total columns from ProviderUtils. It follows the method-parameter
 * table's layout. The key supplies column 0 directly, and the statistic's other value supplies the
 * total invocation count in column 1. Indices from 2 up are shifted down by two before delegation,
 * so the constructor's prepend order and both accessor methods must change together.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ParameterValuesStatisticProvider extends PerformanceHotspotTableProvider<ParameterValuesStatistic>
{

  public ParameterValuesStatisticProvider(ResourceName resourceName)
  {
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Parameter Values"), "views/parameter_values.gif", ProviderUtils.getSelfAndTotalSpec(resourceName,
    		I18n.__("Entity, ex: total time {0} was running", "this method"),
              false, false)
        .prepend(I18n._t(I18n.TextType.XCOL, "Invocations"), I18n._t(I18n.TextType.XTOL, "The number of method invocations"),6, NrOfInvocations.class, "nr_method_invocations")
        .prepend(I18n._t(I18n.TextType.XCOL, "Parameter Value"), I18n._t(I18n.TextType.XTOL, "The parameter value"),269, NormalParameterValue.class, "parameter_value")
        );
  }

  @Override
  public ProviderEntry getEntry(int entryId, int column)
  {
    // The key is passed whole to NormalParameterValue rather than unpacked into a name as in the
    // definition table; column 2 maps to ProviderUtils column 0.
    if (column == 0)
    {
      // value
      return new NormalParameterValue(statistic.getKey(entryId));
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
      // value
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
    // Replaces this provider's last resource-name element with the parameter-values statistic
    // element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateParameterValuesStatistic());
  }
}
