/*
 * Presents a method parameter statistic as a table whose first column shows the parameter
 * definition and whose other columns are the shared invocations-and-time columns. Index 0 maps to
 * the key, and any other index is reduced by one before going to ProviderUtils. This keeps the
 * prepended column aligned with the shared spec.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodParameterStatisticProvider extends MethodParameterTableProvider<MethodParameterStatistic> {

    public MethodParameterStatisticProvider(final ResourceName resourceName) {
	super(resourceName, I18n._t(I18n.TextType.XTBS, "Method Parameters"), "views/method_parameter_statistic.gif",
		ProviderUtils.getInvocationsAndTimeSpec(resourceName).prepend(
			I18n._t(I18n.TextType.XCOL, "Parameter Definition"),
			I18n._t(I18n.TextType.XTOL, "The name of the parameter definition"), 73, NormalParameterSpec.class,
			"method_parameter_definition"));
    }

    @Override
    public ProviderEntry getEntry(final int row, final int columnIndex) {
	if (columnIndex == 0) {
	    // Only the name of the row's key is shown in the parameter definition column.
	    return new NormalParameterSpec(statistic.getKey(row).getName());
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
	// Derives the statistic's name from this provider's resource name, with its last element
	// replaced.
	return getResourceName().stripLastElement().addElement(new Elements.CreateMethodParameterStatistic());
    }
}
