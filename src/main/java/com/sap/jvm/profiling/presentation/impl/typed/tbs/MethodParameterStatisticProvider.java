/*
 * Supplies a table with one row per parameter definition of the methods with profiled parameters.
 * Each row shows the definition name, the number of invocations, then the self and total time
 * columns from ProviderUtils. Columns 0 and 1 come from the statistic's key and its other data.
 * From column 2 on, the index is reduced by two before ProviderUtils maps it, in both getEntry and
 * getColumn.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Table provider providing a breakdown of the methods with profiled parameter spec code to their parameter values
 * 
 */
public final class MethodParameterStatisticProvider extends PerformanceHotspotTableProvider<MethodParameterStatistic> {

	/**
	 * Creates a new instance
	 * 
	 * @param sourceResourceName the source resource name
	 */
	public MethodParameterStatisticProvider(ResourceName sourceResourceName) {
		// The two prepends run in call order, so Invocations is inserted first and Parameter
		// Definition then lands in front of it as column 0; swapping them would break the column
		// offsets used below.
		super(sourceResourceName, I18n._t(I18n.TextType.XTBS, "Method Parameters"), "views/method_parameter_statistic.gif", ProviderUtils.getSelfAndTotalSpec(sourceResourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Invocations"), I18n._t(I18n.TextType.XTOL, "The number of method invocations"), 2, NrOfInvocations.class, "nr_method_invocations").prepend(I18n._t(I18n.TextType.XCOL, "Parameter Definition"), I18n._t(I18n.TextType.XTOL, "The name of the parameter definition"), 73, NormalParameterSpec.class, "method_parameter_definition"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			return new NormalParameterSpec(statistic.getKey(entryId).getName());
		} else if (column == 1) {
			// The invocation count comes from the statistic's per-entry other data, not from the
			// time columns.
			return NrOfInvocations.PROTOTYPE.create(statistic.getOther(entryId).getTotalInvocations());
		}
		return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		} else if (columnIndex == 1) {
			return statistic.getOtherColumn();
		}
		return ProviderUtils.getColumn(statistic, columnIndex - 2);
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateMethodParameterStatistic());
	}
}
