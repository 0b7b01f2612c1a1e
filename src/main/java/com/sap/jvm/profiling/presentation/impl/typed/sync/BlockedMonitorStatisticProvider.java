/*
 * Presents blocked object monitors as a table: an ID column and a class column taken from each
 * monitor key, followed by the total-time and count columns from ProviderUtils. getEntry and
 * getColumn split the key the same way and shift value columns by two, and getStatisticName
 * addresses the backing statistic as a sibling of this resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked object monitor statistics
 *
 */
public final class BlockedMonitorStatisticProvider extends SynchronizationTableProvider<BlockedMonitorStatistic> {

	public BlockedMonitorStatisticProvider(ResourceName resourceName) {
		// Class is prepended first and ID second, so ID becomes column 0 and Class column 1, the
		// order that getEntry and getColumn use.
		super(
				resourceName, 
				I18n._t(TextType.XTBS, "Blocked Monitors"),
				"views/monitors.gif", 
				ProviderUtils.getBlockedTimeAndCountSpec(
						resourceName, 
						I18n._t(TextType.XTOL, "The total time anything was blocked on this monitor"),
						I18n._t(TextType.XTOL, "The number of times anything was blocked on this monitor")
				)
				.prepend(
						I18n._t(TextType.XCOL, "Class"), 
						I18n._t(TextType.XTOL, "The class of the object monitor"), 
						9, 
						NormalClass.class,
						"class_name"
				)
				.prepend(
						I18n._t(TextType.XCOL, "ID"),
						I18n._t(TextType.XTOL, "The object monitor id"), 
						8225, 
						NormalMonitorId.class, 
						"monitor_id"
				)
		);
	}

	public ProviderEntry getEntry(int key, int column) {
		if (column == 0) {
			// Both key columns read from the same monitor key, the object id and then its class.
			return new NormalMonitorId(statistic.getKey(key).getObjectId());
		}
		else if (column == 1) {
			return new NormalClass(statistic.getKey(key).getClassObject());
		}
		else {
            // Value columns are shifted by the two key columns; for example, table column 3 reads
            // value column 1.
            return ProviderUtils.getEntry(key, column - 2, (ValueStatistic) statistic, this);
		}
	}

	public Column getColumn(int col) {
		if (col == 0) {
			// The key column must be a MonitorObjectColumn; its object-id and class sub-columns
			// describe table columns 0 and 1.
			return ((MonitorObjectColumn) statistic.getKeyColumn()).getObjectIdColumn();
		}
		else if (col == 1) {
			return ((MonitorObjectColumn) statistic.getKeyColumn()).getClassColumn();
		}
		else {
			return ProviderUtils.getColumn(col-2, (ValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last name element with the creation element of the blocked-monitor
		// statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedMonitorStatistic());
	}

}
