/*
 * Serves a table of blocking statistics keyed by thread annotation. Column 0 shows the annotation,
 * and the columns after it come from the blocking self-and-total spec built by ProviderUtils. The
 * thread-annotation context looked up from the resource name supplies the header, tooltip and key
 * of that first column, and it is also kept for building each annotation cell. Entries and columns
 * after 0 are handed to ProviderUtils with the index shifted down by one. getStatisticName reads
 * the annotation slot from the resource name to name the statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for annotated called threads regarding blocking
 */
public final class BlockingCalledThreadAnnotationStatisticProvider extends SynchronizationTableProvider<BlockingCalledThreadAnnotationStatistic> {

	/**
	 * Annotation context for this resource name, passed to each NormalThreadAnnotation that
	 * getEntry builds for column 0.
	 */
	private final ThreadAnnotationContext context;
	
	/**
	 * Constructor with the given resource name
	 * @param resName name of the resource
	 */
	public BlockingCalledThreadAnnotationStatisticProvider(final ResourceName resName) {
		// The context is fetched again for each argument because an instance field cannot be set
		// before the super call; the prepended annotation column is the one getEntry and getColumn
		// treat as column 0.
		super(resName, ThreadAnnotationUtil.getBlockingAnnotationTitle(resName), ThreadAnnotationUtil.getAnnotationIconKey(resName), 
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, ThreadAnnotationUtil.getContext(resName).getActiveEntityText(), ThreadAnnotationUtil.getContext(resName).getAffectingAnotherText(), false, SumBehavior.SUM_SELF).prepend(ThreadAnnotationUtil.getContext(resName).getColumnDescription(), ThreadAnnotationUtil.getContext(resName).getToolTip(), 41, NormalThreadAnnotation.class, ThreadAnnotationUtil.getContext(resName).getKey()));
		this.context = ThreadAnnotationUtil.getContext(resName);
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if (column == 0) {
			return new NormalThreadAnnotation(statistic.getKey(key).toString(), context);
		}
		// Table column 1 is spec column 0, so ProviderUtils gets column - 1; for example, table
		// column 3 reads spec column 2.
		return ProviderUtils.getEntry(key, column - 1, (SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		}
		// Same one-column shift as getEntry, so headers and cells of each column stay aligned.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The slot taken from this provider's resource name is passed into the creation element,
		// so the statistic name carries it.
		final int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		// Replaces the last element of this provider's resource name with the element that creates
		// the annotation statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledThreadAnnotationStatistic(slot));
	}
}
