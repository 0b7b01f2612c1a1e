/*
 * Lists open sockets as table rows, using the filter name held in this provider's own last name
 * element to pick the snapshot statistic. The first five columns describe each row's socket key
 * and the rest are self-and-total values. getEntry and getColumn split indexes at five in the same
 * way.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledOpenSocketStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledOpenSocketStatisticProvider extends NetworkTableProvider<CalledOpenSocketStatistic> {

	public CalledOpenSocketStatisticProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(TextType.XTBS, "Open Sockets"), "views/network_socket_statistic.png", ProviderUtils.prependNetworkConnection(ProviderUtils
		        .getSelfAndTotalSpec(resourceName, false,
		                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this socket"))));
	}

	@Override
	protected ResourceName getStatisticName() {
		// The last name element must be the presentation-side
		// CreateCalledOpenSocketStatisticProvider, and any other element type makes this cast
		// throw ClassCastException.
		Elements.CreateCalledOpenSocketStatisticProvider element = (Elements.CreateCalledOpenSocketStatisticProvider) getResourceName()
				.getLastElement();
		ResourceName filterName = element.getName();
		// The snapshot-side Elements class is written out in full because the presentation-side
		// class of the same name is the one imported.
		return getResourceName().stripLastElement().addElement(
				new com.sap.jvm.profiling.snapshot.net.Elements.CreateCalledOpenSocketStatistic(filterName));
	}

	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		// For example, columnIndex 3 reads key column 3 of the row, while columnIndex 7 falls
		// through and returns statistic value column 2.
		if (columnIndex >= 0 && columnIndex < 5) {
			return ProviderUtils.getEntry(statistic.getKey(entryIndex), columnIndex);
		} else {
			return ProviderUtils.getEntry(entryIndex, columnIndex - 5, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		if (index >= 0 && index < 5) {
			// This uses the same split at five as getEntry, so each header lines up with its
			// cells.
			return ProviderUtils.getColumn(statistic.getKeyColumn(), index);
		} else {
			return ProviderUtils.getColumn(index - 5, statistic);
		}
	}
}
