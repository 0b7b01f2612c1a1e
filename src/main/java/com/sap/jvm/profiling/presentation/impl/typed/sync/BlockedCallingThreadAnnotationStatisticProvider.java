/*
 * Presents the blocked-calling statistic keyed by thread annotation as a table whose column 0
 * holds the annotation and whose remaining columns are the self-and-total value columns built by
 * ProviderUtils. The constructor fixes that layout. getEntry and getColumn map table column
 * indices onto the key or the value columns, and getStatisticName finds the backing statistic next
 * to this provider's resource using the annotation slot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for blocked calling thread annotation statistic
 *
 */
public final class BlockedCallingThreadAnnotationStatisticProvider extends SynchronizationTableProvider<BlockedCallingThreadAnnotationStatistic> {
	
	/**
	 * Wraps every key in getEntry. It is assigned after super() because Java allows no statement
	 * before the super call, which is also why the super arguments look the context up once per
	 * value.
	 */
	private final ThreadAnnotationContext context;

	/**
	 * Standard constructor
	 * @param resourceName the resource name
	 */
	public BlockedCallingThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// The spec begins as the self-and-total value columns with SUM_NONE, and prepend places
		// the annotation column in front as column 0.
		super(
				resourceName,
				ThreadAnnotationUtil.getBlockedAnnotationTitle(resourceName),
				ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
				ProviderUtils.getBlockedSelfAndTotalSpec(
						resourceName,
						ThreadAnnotationUtil.getContext(resourceName).getActiveEntityText(),
						false,
						SumBehavior.SUM_NONE
				)
				.prepend(
						ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), 
						ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 
						41, NormalThreadAnnotation.class, 
						ThreadAnnotationUtil.getContext(resourceName).getKey()
				)
		);
		context = ThreadAnnotationUtil.getContext(resourceName);
	}

	@Override
	public ProviderEntry getEntry(int key, int column) {
		// Column 0 shows the key's string form. Any other column is shifted down by one so the
		// value statistic sees its own 0-based index; for example, table column 2 reads value
		// column 1. No range check is done here.
		if (column == 0) {
			return new NormalThreadAnnotation(statistic.getKey(key).toString(), context);
		}
		else {
			return ProviderUtils.getEntry(key, column - 1, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int col) {
		// Uses the same one-column offset as getEntry, so an entry and its column description
		// refer to the same data.
		if (col == 0) {
			return ((BlockedCallingThreadAnnotationStatistic) statistic).getKeyColumn();
		}
		else {
			return ProviderUtils.getColumn(col-1, (SelfAndTotalValueStatistic) statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// The slot comes from this provider's resource name. The statistic is addressed as a
		// sibling resource by replacing the last name element with the creation element for that
		// slot.
		int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingThreadAnnotationStatistic(slot));
	}
}
