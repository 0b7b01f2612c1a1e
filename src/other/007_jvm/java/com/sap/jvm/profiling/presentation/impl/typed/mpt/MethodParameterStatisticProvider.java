/*
 * Supplies a table with one row per method parameter definition, showing invocation counts by kind
 * and CPU and elapsed time. A definition column is prepended to the shared ProviderUtils layout
 * and answered here. Every later column is shifted down by one and read from a statistic that
 * holds an invocation distribution and total times per row.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodParameterStatisticProvider extends MethodParameterTableProvider<MethodParameterStatistic> {

	public MethodParameterStatisticProvider(ResourceName name) {
		super(name, _t(TextType.XTBS, "Method Parameters"), "views/method_parameter_statistic.gif", ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
				_t(TextType.XCOL, "Parameter Definition"),
				_t(TextType.XTOL, "The name of the parameter definition"),
				269,
				NormalParameterSpec.class,
				"method_parameter_definition"));
	}

	@Override
	public ProviderEntry getEntry(int id, int column) {
		if (column == 0) {
			// The key column shows only the definition's name, not the whole key object.
			return new NormalParameterSpec(statistic.getKey(id).getName());
		} else {
			// Example: column 1 becomes index 0, the total invocations, and column 13 becomes 12,
			// the CPU time.
			return ProviderUtils.getEntry(id, column - 1, (SelfTotalAndOtherValueStatistic)statistic);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return ((MethodParameterStatistic)statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnIndex - 1, (SelfTotalAndOtherValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateMethodParameterStatistic());
	}
}
