/*
 * Presents a parameter values statistic as a table whose first column holds the parameter value
 * key and whose other columns are the shared invocations-and-time columns. getEntry and getColumn
 * both map index 0 to the key and pass any other index minus one to ProviderUtils, so index 2
 * reads the second invocations-and-time column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ParameterValuesStatisticProvider extends MethodParameterTableProvider<ParameterValuesStatistic> {

    public ParameterValuesStatisticProvider(final ResourceName resourceName) {
	super(resourceName, I18n._t(I18n.TextType.XTBS, "Parameter Values"), "views/parameter_values.gif",
		ProviderUtils.getInvocationsAndTimeSpec(resourceName).prepend(
			I18n._t(I18n.TextType.XCOL, "Parameter Value"),
			I18n._t(I18n.TextType.XTOL, "The parameter value"), 73, NormalParameterValue.class,
			"parameter_value"));
    }

    @Override
    public ProviderEntry getEntry(final int row, final int columnIndex) {
	if (columnIndex == 0) {
	    return new NormalParameterValue(statistic.getKey(row));
	}
	return ProviderUtils.getEntry(row, columnIndex - 1, statistic);
    }

    @Override
    public Column getColumn(final int index) {
	if (index == 0) {
	    return statistic.getKeyColumn();
	}
	return ProviderUtils.getColumn(index - 1, statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
	// Names the backing statistic by replacing the last element of this provider's resource name
	// with a create-parameter-values-statistic element.
	return getResourceName().stripLastElement().addElement(new Elements.CreateParameterValuesStatistic());
    }
}
