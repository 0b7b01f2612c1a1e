/*
 * Lists the distinct values of one method parameter, one row per value. Each row starts with the
 * value and its invocation count, followed by the usual self and total time columns. Columns 0 and
 * 1 are served from the statistic's key and its "other" column. Every higher column is shifted
 * down by two and handed to ProviderUtils, which treats the statistic as a self-and-total value
 * statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * A provider which displays the distribution of parameter values for a given
 * method.
 * 
 */
public final class ParameterValuesStatisticProvider
    extends
    PerformanceHotspotTableProvider<ParameterValuesStatistic> {

  /**
   * Standard constructor.
   * 
   * @param resourceName The name of the resource represented by this provider.
   */
  public ParameterValuesStatisticProvider(ResourceName resourceName) {
    // Parameter Value is prepended last, so it ends up leftmost. That gives column 0 = parameter
    // value, column 1 = invocations, and the self/total spec from column 2 on, which is the layout
    // getEntry and getColumn assume.
    super(resourceName, I18n._t(TextType.XTBS, "Parameter Values"),
        "views/parameter_values.gif", ProviderUtils.getSelfAndTotalSpec(
            resourceName, I18n.__("Entity, ex: total time {0} was running",
                "this method"), false, false).prepend(
            I18n._t(TextType.XCOL, "Invocations"),
            I18n._t(TextType.XTOL, "The number of method invocations"), -1,
            false, NrOfInvocations.class, "nr_method_invocations", false, true).prepend(
            I18n._t(TextType.XCOL, "Parameter Value"),
            I18n._t(TextType.XTOL, "The parameter value"), 1, true,
            NormalParameterValue.class, "parameter_value", true, true));
  }

  @Override
  public ProviderEntry getEntry(int rowId, int columnId) {
    if (columnId == 0) {
      return new NormalParameterValue(statistic.getKey(rowId));
    } else if (columnId == 1) {
      // The invocation count comes from the per-row "other" object; it is not part of the
      // self/total values.
      return new NrOfInvocations(statistic.getOther(rowId)
          .getTotalInvocations());
    }
    // Subtracts the two leading columns, so a columnId of 4 reads column 2 of the self/total
    // statistic.
    return ProviderUtils.getEntry(rowId, columnId - 2,
        (SelfAndTotalValueStatistic<?, ?, ?>) statistic, this);
  }

  @Override
  public Column getColumn(int columnId) {
    if (columnId == 0) {
      return statistic.getKeyColumn();
    } else if (columnId == 1) {
      return statistic.getOtherColumn();
    } else {
      // Uses the same shift by two as getEntry, so a column's metadata and its cells always
      // describe the same data.
      return ProviderUtils.getColumn(
          (SelfAndTotalValueStatistic<?, ?, ?>) statistic, columnId - 2);
    }
  }

  @Override
  protected ResourceName getStatisticName() {
    // The parameter values statistic is created as a sibling of this provider, under the same
    // parent resource.
    return getResourceName().stripLastElement().addElement(
        new CreateParameterValuesStatistic());
  }
}
