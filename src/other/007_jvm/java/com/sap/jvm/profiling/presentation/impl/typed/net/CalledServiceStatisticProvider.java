/*
 * Shows network service statistics as a table: the first four columns come from each row's service
 * key, and the remaining columns are self-and-total values from the statistic that
 * getStatisticName names.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledServiceStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledServiceStatisticProvider extends NetworkTableProvider<CalledServiceStatistic> {

	public CalledServiceStatisticProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(TextType.XTBS, "Services"), "views/network_service_statistic.png", ProviderUtils.prependNetworkService(ProviderUtils
				.getSelfAndTotalSpec(resourceName, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this service"))));
	}

	@Override
	protected ResourceName getStatisticName() {
		// This resolves to a sibling of the provider's resource, because the last name element is
		// replaced by the service statistic element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledServiceStatistic());
	}

	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		// For example, columnIndex 0 to 3 read the row's key, and columnIndex 6 maps to statistic
		// value column 2.
		if (columnIndex >= 0 && columnIndex < 4) {
			return ProviderUtils.getEntry(statistic.getKey(entryIndex), columnIndex);
		} else {
			return ProviderUtils.getEntry(entryIndex, columnIndex - 4, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		// The split at four matches getEntry, so each header matches its cells.
		if (index >= 0 && index < 4) {
			return ProviderUtils.getColumn(statistic.getKeyColumn(), index);
		} else {
			return ProviderUtils.getColumn(index - 4, statistic);
		}
	}
}
