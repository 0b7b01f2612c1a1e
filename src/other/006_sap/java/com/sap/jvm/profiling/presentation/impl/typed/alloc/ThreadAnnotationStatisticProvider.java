/*
 * Presents allocation counts grouped by a thread annotation: column 0 shows the annotation key as
 * text, and each later column is a byte or object value from ProviderUtils shifted down by one.
 * The title, icon and the first column's header, tooltip and key all come from the annotation
 * context derived from the resource name. getStatisticName reads the annotation slot from that
 * same name to choose which statistic to create.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends AllocationTableProvider<ThreadAnnotationStatistic> {

	/**
	 * Passed into every cell made by getEntry so those cells share the context that also supplied
	 * the column header.
	 */
	private final ThreadAnnotationContext context;
	
	public ThreadAnnotationStatisticProvider(ResourceName name) {
		super(name,
				ThreadAnnotationUtil.getAnnotationTitle(name),
				ThreadAnnotationUtil.getAnnotationIconKey(name),
				ProviderUtils.getBytesAndObjectsSpec(name).
					prepend(
							ThreadAnnotationUtil.getContext(name).getColumnDescription(),
							ThreadAnnotationUtil.getContext(name).getToolTip(),
							73, NormalThreadAnnotation.class,
							ThreadAnnotationUtil.getContext(name).getKey()));
		// Fetched once more after super, since a field can't be assigned before the superclass
		// constructor runs.
		this.context = ThreadAnnotationUtil.getContext(name);
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			// The key is shown through toString, paired with the stored context.
			return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
		} else {
			return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
		}
    }

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		} else {
			// Same one-column shift as getEntry: table column 1 is value index 0, overall bytes.
			return ProviderUtils.getColumn(statistic, columnIndex - 1);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// The slot comes from this provider's own resource name and selects which annotation
		// statistic is created beside it.
		int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadAnnotationStatistic(slot));
	}

}
