/*
 * Shows the detailed per-socket network statistic as a table. A prepended socket ID column sits at
 * index 0, followed by the columns of the detailed socket spec. Non-key columns are served by the
 * detailed ProviderUtils helpers, with the index reduced by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.DetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class DetailedSocketStatisticProvider extends
		NetworkTableProvider<DetailedSocketStatistic> {

	public DetailedSocketStatisticProvider(ResourceName resource) {
		super(resource, I18n._t(I18n.TextType.XTBS, "Sockets (Detailed)"), "views/network_socket_statistic.png",
				ProviderUtils.getDetailedSocketStatisticSpec(resource).prepend(
						I18n._t(I18n.TextType.XCOL, "ID"),
						I18n._t(I18n.TextType.XTOL, "A unique ID for the socket access"), 1,
						true, NormalSocketId.class, "socket_id", true, true));
	}

	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// The socket entry is built from both the key's ID and its index. Any other column is
		// looked up one index lower in the detailed spec, so table column 1 is detailed column 0.
		if (columnIndex == 0)
			return new NormalSocketId(statistic.getKey(key).getId(), statistic.getKey(key).getIndex());
		else
			return ProviderUtils.getEntryDetailed(key, columnIndex - 1, (ValueStatistic<?>) statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((DetailedSocketStatistic) statistic).getKeyColumn();
		else
			return ProviderUtils.getColumnDetailed(columnIndex - 1, (ValueStatistic<?>) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the detailed-socket
		// statistic element, so the statistic is looked up beside the provider's own resource.
		return getResourceName().stripLastElement().addElement(new Elements.CreateDetailedSocketStatistic());
	}

}
