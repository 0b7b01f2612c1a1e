/*
 * Shows a flat table of allocation values grouped by the value of one thread annotation, where the
 * resource name picks the annotation. The constructor derives the title, icon, key column and
 * texts from that name through ThreadAnnotationUtil and keeps the annotation context for building
 * cells. getStatisticName reads the annotation slot from the same name, so the statistic and the
 * column texts describe the same annotation. getEntry and getColumn put the annotation key at
 * index 0 and shift the value columns by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 *
 *	The thread annotation (flat) provider. Iterates over the list of all thread annotations
 *	and display values in a flat manner.
 *
 */
public final class CalledThreadAnnotationStatisticProvider extends AllocationTableProvider<CalledThreadAnnotationStatistic> {

	/**
	 * This context is shared by every key cell, so each cell carries which annotation it shows.
	 */
	private final ThreadAnnotationContext context;


	public CalledThreadAnnotationStatisticProvider(ResourceName resourceName) {
			// Instance fields cannot be used in the arguments to super(), so the context is looked
			// up from the resource name again for each argument.
			super(
				resourceName,
				ThreadAnnotationUtil.getAnnotationTitle(resourceName),
				ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						ThreadAnnotationUtil.getContext(resourceName).getPerformedByText(), 
						false, 
						false
				)
				.prepend(ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 1, true, NormalThreadAnnotation.class, ThreadAnnotationUtil.getContext(resourceName).getKey(), true, true)
			);
			// This field is assigned only after super() returns, so it is not yet set while the
			// base constructor runs.
			this.context = ThreadAnnotationUtil.getContext(resourceName);
	}


	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0) {
			// The key is passed in its string form, together with the stored context.
			return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
		} else {
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}


	@Override
	public Column   getColumn(final int columnIndex) {
		// This mapping matches getEntry, so that index 2 in both refers to value column 1.
		if(columnIndex == 0) {
			return this.statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
		}
	}


	@Override
	protected ResourceName getStatisticName() {
		// The slot taken from this provider's name selects which annotation the statistic groups
		// by.
		int slot = SnapshotResouceUtil.getAnnotationSlot(this.getResourceName());
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadAnnotationStatistic(slot));
	}


}
