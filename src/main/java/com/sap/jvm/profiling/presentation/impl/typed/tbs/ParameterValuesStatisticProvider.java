/*
 * Supplies a table with one row per reported parameter value, showing the value itself, the number
 * of invocations, then the self and total time columns from ProviderUtils. The statistic's key and
 * other data fill columns 0 and 1. From column 2 on, the index is reduced by two before
 * ProviderUtils maps it, for entries and sort columns alike.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterValue;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Table provider providing a breakdown for all reported parameter values
 * 
 */
public final class ParameterValuesStatisticProvider extends PerformanceHotspotTableProvider<ParameterValuesStatistic> {
	/**
	 * Creates a new instance
	 * 
	 * @param sourceResourceName the source resource name
	 */
	public ParameterValuesStatisticProvider(ResourceName sourceResourceName) {
		// Because each prepend inserts at the front, Parameter Value, added last, becomes column 0
		// and Invocations column 1, matching the offsets in getEntry and getColumn.
		super(sourceResourceName, I18n._t(I18n.TextType.XTBS, "Parameter Values"), "views/parameter_values.gif", ProviderUtils.getSelfAndTotalSpec(sourceResourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Invocations"), I18n._t(I18n.TextType.XTOL, "The number of method invocations"), 6, NrOfInvocations.class, "nr_method_invocations").prepend(I18n._t(I18n.TextType.XCOL, "Parameter Value"), I18n._t(I18n.TextType.XTOL, "The parameter value"), 73, NormalParameterValue.class, "parameter_value"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			// The key itself is passed to NormalParameterValue, whereas the parameter definition
			// table wraps a name taken from its key.
			return new NormalParameterValue(statistic.getKey(entryId));
		} else if (column == 1) {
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
		return getResourceName().stripLastElement().addElement(new Elements.CreateParameterValuesStatistic());
	}
}
