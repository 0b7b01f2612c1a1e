/*
 * Supplies a table with one row per recorded parameter value, showing invocation counts by kind
 * and CPU and elapsed time. A value column is prepended to the shared ProviderUtils layout and
 * answered here. Later columns are shifted down by one and read from a statistic that keeps an
 * invocation distribution as the other value and the times as the total.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ParameterValuesStatisticProvider extends MethodParameterTableProvider<ParameterValuesStatistic> {

	public ParameterValuesStatisticProvider(ResourceName name) {
		super(name, _t(TextType.XTBS, "Parameter Values"), "views/parameter_values.gif", ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
				_t(TextType.XCOL, "Parameter Value"),
				_t(TextType.XTOL, "The parameter value"),
				269,
				NormalParameterValue.class,
				"parameter_value"));
	}

	@Override
	public ProviderEntry getEntry(int id, int column) {
		if (column == 0) {
			// The key is passed to the entry as is, unlike the parameter definition table, which
			// shows only a name.
			return new NormalParameterValue(statistic.getKey(id));
		} else {
			// Example: column 12 becomes index 11, the other invocations, read from the row's
			// distribution.
			return ProviderUtils.getEntry(id, column - 1, (SelfTotalAndOtherValueStatistic)statistic);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return ((ParameterValuesStatistic)statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnIndex - 1, (SelfTotalAndOtherValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateParameterValuesStatistic());
	}
}
