/*
 * Presents block events as a table: column 0 is the event index, followed by the total-time and
 * count columns that ProviderUtils builds from the two tooltips. getEntry and getColumn apply the
 * same one-column offset, and getStatisticName locates the event statistic as a sibling of this
 * provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedEventStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked event statistics
 */
public final class BlockedEventStatisticProvider extends SynchronizationTableProvider<BlockedEventStatistic> {

	public BlockedEventStatisticProvider(ResourceName resourceName) {
		// The tooltips are passed in time-then-count order, and prepend puts the index column in
		// front as column 0.
		super(
				resourceName, 
				I18n._t(TextType.XTBS, "Block Events"), 
				"views/synchronization_events.gif", 
				ProviderUtils.getBlockedTimeAndCountSpec(
						resourceName, 
						I18n._t(TextType.XTOL, "The total time anything was blocked due to this block event"),
						I18n._t(TextType.XTOL, "The number of times anything was blocked due to this block event")
				)
				.prepend(
						I18n._t(TextType.XCOL, "Index"), 
						I18n._t(TextType.XTOL, "The index of the block event"), 
						41, 
						NormalSynchronizationEventId.class, 
						"synchronization_event_id"
				)
		);
	}

	public ProviderEntry getEntry(int key, int column) {
		if (column == 0) {
			// The key is wrapped as an event id without conversion. Other columns go to
			// ProviderUtils shifted down by one; for example, table column 2 reads value column 1.
			return new NormalSynchronizationEventId(statistic.getKey(key));
		}
		else {
			return ProviderUtils.getEntry(key, column - 1, (ValueStatistic) statistic, this);
		}
	}

	public Column getColumn(int col) {
		if (col == 0) {
			// Column 0 is described by the statistic's own key column; the other columns use the
			// same offset as getEntry.
			return statistic.getKeyColumn();
		}
		else {
			return ProviderUtils.getColumn(col-1, (ValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last resource name element with the creation element of the block-event
		// statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedEventStatistic());
	}
}
