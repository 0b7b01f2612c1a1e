/*
 * Shows per-socket network statistics as a table: five columns come from each row's connection
 * key, and the remaining columns are self-and-total values from the statistic that
 * getStatisticName names.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledSocketStatisticProvider extends NetworkTableProvider<CalledSocketStatistic> {

	public CalledSocketStatisticProvider(ResourceName resourceName) {
		// prependNetworkConnection adds connection columns in front of the self-and-total columns.
		// getEntry and getColumn treat the first five columns as key columns.
		super(resourceName, I18n._t(TextType.XTBS, "Sockets"), "views/network_socket_statistic.png", ProviderUtils.prependNetworkConnection(ProviderUtils
				.getSelfAndTotalSpec(resourceName, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this socket"))));
	}

	@Override
	protected ResourceName getStatisticName() {
		// The last element of the provider's resource name is replaced by the socket statistic
		// element, so the statistic is named beside the provider.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledSocketStatistic());
	}

	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		// For example, columnIndex 4 is the last key column, and columnIndex 5 maps to statistic
		// value column 0.
		if (columnIndex >= 0 && columnIndex < 5) {
			return ProviderUtils.getEntry(statistic.getKey(entryIndex), columnIndex);
		} else {
			return ProviderUtils.getEntry(entryIndex, columnIndex - 5, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		// The split at five matches getEntry, so headers and cells stay aligned.
		if (index >= 0 && index < 5) {
			return ProviderUtils.getColumn(statistic.getKeyColumn(), index);
		} else {
			return ProviderUtils.getColumn(index - 5, statistic);
		}
	}
}
