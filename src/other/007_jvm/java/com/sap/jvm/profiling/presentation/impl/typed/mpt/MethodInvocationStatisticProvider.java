/*
 * Supplies a table with one row per method invocation id, showing invocation counts by kind and
 * CPU and elapsed time. An id column is prepended to the shared ProviderUtils layout, so column 0
 * is answered here. Later columns are shifted down by one and read from a statistic that keeps an
 * invocation distribution as each row's other value and the times as its total.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodInvocationStatisticProvider extends MethodParameterTableProvider<MethodInvocationStatistic> {

	public MethodInvocationStatisticProvider(ResourceName name) {
		super(name, _t(TextType.XTBS, "Method Invocations"), "views/method_invocation_statistic.gif", ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
				_t(TextType.XCOL, "Id"),
				_t(TextType.XTOL, "The id of the method invocation"),
				269,
				NormalMethodInvocationId.class,
				"method_invocation_index"));
	}

	@Override
	public ProviderEntry getEntry(int id, int column) {
		// Columns 1 to 12 become the twelve invocation counts and 13 to 14 the times. Example:
		// column 14 becomes 13 in ProviderUtils, which subtracts 12 and reads total index 1, the
		// elapsed time.
		if (column == 0) {
			return new NormalMethodInvocationId(statistic.getKey(id));
		} else {
			return ProviderUtils.getEntry(id, column - 1, (SelfTotalAndOtherValueStatistic)statistic);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return ((MethodInvocationStatistic)statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnIndex - 1, (SelfTotalAndOtherValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// The sibling element replaces the last one, so this provider and its statistic share the
		// rest of the resource path.
		return getResourceName().stripLastElement().addElement(new Elements.CreateMethodInvocationStatistic());
	}
}
