/*
 * Shows a statistic keyed by one thread annotation, where the title, icon, key column text,
 * tooltip and key name all come from ThreadAnnotationUtil, based on the resource name. The context
 * looked up in the constructor is kept for two jobs: wrapping each key into an entry and choosing
 * the annotation slot when the statistic is created. Index 0 is the annotation key, and higher
 * indices, minus one, go to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Statistic provider for a thread annotation aggregated statistic
 */
public final class ThreadAnnotationStatisticProvider extends IOTableProvider<ThreadAnnotationStatistic> {

	/**
	 * This is set once in the constructor, and both getEntry and getStatisticName read it.
	 */
	private final ThreadAnnotationContext context;
	
	public ThreadAnnotationStatisticProvider(final ResourceName resourceName) {
		// The base spec and the key column are built from the context for this resource name; it
		// is looked up again for each argument because a field cannot be set before super returns.
		super(
			resourceName,
			ThreadAnnotationUtil.getAnnotationTitle(resourceName),
			ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
			ProviderUtils.getIOStatisticBaseSpec(resourceName, ThreadAnnotationUtil.getContext(resourceName).getPerformedByText())
			.prepend(ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), 
					ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
					1, true, NormalThreadAnnotation.class, ThreadAnnotationUtil.getContext(resourceName).getKey(), 
					true, true));
		
		// This stores the same context that was used to build the column spec, so entries and the
		// statistic name agree with the columns.
		this.context = ThreadAnnotationUtil.getContext(resourceName);
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			// The key is turned into a string with toString and paired with the context, so the
			// entry can be rendered for this annotation.
			return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
		}
		return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return ((ThreadAnnotationStatistic) this.statistic).getKeyColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic) this.statistic);
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// The context's slot is passed into the create element, so each annotation slot names its
		// own statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadAnnotationStatistic(this.context.getSlot()));
	}

}
