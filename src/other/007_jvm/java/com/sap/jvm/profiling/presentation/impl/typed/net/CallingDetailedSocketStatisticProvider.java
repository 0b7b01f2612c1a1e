/*
 * Shows detailed per-socket statistics in which each row is one socket access. Column 0 identifies
 * the access by its key's id and index. The remaining columns use the detailed self-and-total spec
 * together with the detailed ProviderUtils lookups.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingDetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingDetailedSocketStatisticProvider extends NetworkTableProvider<CallingDetailedSocketStatistic> {

	public CallingDetailedSocketStatisticProvider(ResourceName resourceName) {
		// The detailed spec built here matches the getEntryDetailed and getColumnDetailed lookups
		// used below.
		super(resourceName, I18n._t(TextType.XTBS, "Sockets (Detailed)"), "views/network_socket_statistic.png", ProviderUtils
				.getSelfAndTotalDetailedSpec(resourceName, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this socket")).prepend(
						I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "A unique ID for the socket access"), 1, true,
						NormalSocketId.class, "socket_id", true, true));
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingDetailedSocketStatistic());
	}

	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		if (columnIndex == 0) {
			// The key is fetched twice, once for its id and once for its index, and both go into
			// the socket id cell.
			return new NormalSocketId(statistic.getKey(entryIndex).getId(), statistic.getKey(entryIndex).getIndex());
		} else {
			// For example, columnIndex 2 reads detailed column 1 of the statistic.
			return ProviderUtils.getEntryDetailed(entryIndex, columnIndex - 1, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		if (index == 0) {
			// The header for column 0 comes directly from the statistic's key column.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumnDetailed(index - 1, statistic);
		}
	}
}
