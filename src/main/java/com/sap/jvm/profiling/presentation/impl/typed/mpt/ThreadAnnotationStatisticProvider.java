/*
 * Supplies a table with one row per thread annotation key, followed by invocation counts and CPU
 * and elapsed time. The constructor prepends a key column to the shared ProviderUtils layout,
 * using the annotation context resolved from the resource name. Column 0 is answered here, and
 * every later column is shifted down by one before delegating. The backing statistic is named by
 * replacing the last element of this provider's resource name with a creation element for the
 * annotation slot.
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
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends MethodParameterTableProvider<ThreadAnnotationStatistic> {
	/**
	 * Resolved once from the resource name and attached to every key entry built by getEntry.
	 */
	private final ThreadAnnotationContext context;

	public ThreadAnnotationStatisticProvider(ResourceName name) {
		super(name, ThreadAnnotationUtil.getAnnotationTitle(name), ThreadAnnotationUtil.getAnnotationIconKey(name), ProviderUtils.getInvocationsAndTimeSpec(name).prepend(
				ThreadAnnotationUtil.getContext(name).getColumnDescription(),
				ThreadAnnotationUtil.getContext(name).getToolTip(),
				269,
				NormalThreadAnnotation.class,
				ThreadAnnotationUtil.getContext(name).getKey()));
		this.context = ThreadAnnotationUtil.getContext(name);
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		// Example: table column 13 becomes ProviderUtils index 12, the CPU time. The
		// ValueStatistic cast selects the overload that reads one InvocationsAndTime per row.
		if (column == 0) {
			return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), this.context);
		} else {
			return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic)statistic);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		final int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadAnnotationStatistic(slot));
	}
}
