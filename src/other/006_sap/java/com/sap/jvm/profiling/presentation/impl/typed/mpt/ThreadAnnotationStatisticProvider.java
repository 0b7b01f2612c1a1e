/*
 * Shows method parameter table results keyed by a thread annotation. Its title, icon, column text,
 * tooltip and key all come from ThreadAnnotationUtil for the given resource name. The annotation
 * column sits at index 0, and the shared ProviderUtils columns follow, shifted by one. The
 * statistic is found through the annotation slot read from the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends MethodParameterTableProvider<ThreadAnnotationStatistic> {
	/**
	 * Kept so that every annotation cell is built with the same context that describes the key
	 * column.
	 */
	private final ThreadAnnotationContext context;

	public ThreadAnnotationStatisticProvider(final ResourceName name) {
		super(
				name,
				ThreadAnnotationUtil.getAnnotationTitle(name),
				ThreadAnnotationUtil.getAnnotationIconKey(name),
				ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
						ThreadAnnotationUtil.getContext(name).getColumnDescription(),
						ThreadAnnotationUtil.getContext(name).getToolTip(),
						73,
						NormalThreadAnnotation.class,
						ThreadAnnotationUtil.getContext(name).getKey()));
		// Fetched again after super, because the field cannot be assigned before the superclass
		// constructor runs.
		this.context = ThreadAnnotationUtil.getContext(name);
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			// The key's toString output becomes the annotation text of the cell.
			return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
		}
		else {
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic);
		}
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return this.statistic.getKeyColumn();
		}
		else {
			// Shifts by one for the annotation column, so column 13 reaches ProviderUtils index
			// 12, the CPU time.
			return ProviderUtils.getColumn((int)(columnIndex - 1), this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// The slot read from this provider's resource name goes into the
		// CreateThreadAnnotationStatistic element, so the statistic name carries the same slot.
		final int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateThreadAnnotationStatistic(slot));
	}

}
