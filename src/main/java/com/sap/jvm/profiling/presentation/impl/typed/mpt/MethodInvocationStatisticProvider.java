/*
 * Presents a method invocation statistic as a table whose first column holds the invocation id and
 * whose other columns are the shared invocations-and-time columns. Both getEntry and getColumn
 * treat index 0 as the key and subtract one from any other index before delegating to
 * ProviderUtils, so column 1 reads the first invocations-and-time column.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodInvocationStatisticProvider extends MethodParameterTableProvider<MethodInvocationStatistic> {

    public MethodInvocationStatisticProvider(final ResourceName resourceName) {
	super(resourceName, I18n._t(I18n.TextType.XTBS, "Method Invocations"), "views/method_invocation_statistic.gif",
		ProviderUtils.getInvocationsAndTimeSpec(resourceName).prepend(
			I18n._t(I18n.TextType.XCOL, "Id"),
			I18n._t(I18n.TextType.XTOL, "The id of the method invocation"), 73, NormalMethodInvocationId.class,
			"method_invocation_index"));
    }

    @Override
    public ProviderEntry getEntry(final int row, final int columnIndex) {
	if (columnIndex == 0) {
	    return new NormalMethodInvocationId(statistic.getKey(row));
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
	// Names the statistic by swapping the last element of this provider's resource name for a
	// create-method-invocation-statistic element.
	return getResourceName().stripLastElement().addElement(new Elements.CreateMethodInvocationStatistic());
    }
}
