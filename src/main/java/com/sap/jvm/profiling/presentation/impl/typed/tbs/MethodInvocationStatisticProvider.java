/*
 * Supplies a table with one row per method invocation id of the snapshot, showing the id followed
 * by the self and total time columns from ProviderUtils. Column 0 is answered from the statistic's
 * key. Every higher column index is reduced by one before it is handed to ProviderUtils, both for
 * entries and for sort columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Table provider providing a breakdown for all method invocation ids
 * 
 */
public final class MethodInvocationStatisticProvider extends PerformanceHotspotTableProvider<MethodInvocationStatistic> {
	/**
	 * Creates a new instance
	 * 
	 * @param sourceResourceName the source resource name
	 */
	public MethodInvocationStatisticProvider(ResourceName sourceResourceName) {
		// prepend puts the Id column in front of the self and total columns, which is why getEntry
		// and getColumn subtract one.
		super(sourceResourceName, I18n._t(I18n.TextType.XTBS, "Method Invocations"), "views/method_invocation_statistic.gif", ProviderUtils.getSelfAndTotalSpec(sourceResourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Id"), I18n._t(I18n.TextType.XTOL, "The method invocation id"), 73, NormalMethodInvocationId.class, "method_invocation_index"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			return new NormalMethodInvocationId(statistic.getKey(entryId).getId());
		}
		return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		}
		return ProviderUtils.getColumn(statistic, columnIndex - 1);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The statistic is named as a child of the snapshot resource, found by stripping the last
		// element of this provider's name.
		return getResourceName().stripLastElement().addElement(new Elements.CreateMethodInvocationStatistic());
	}
}
