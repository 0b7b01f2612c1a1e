/*
 * Shows a network value statistic keyed by thread annotation, with the annotation as column 0
 * ahead of the base network statistic spec. It mirrors the calling-thread annotation provider, but
 * it uses getNetStatisticBaseSpec and treats the statistic as a plain ValueStatistic rather than a
 * self-and-total one. The annotation context, resolved once more after the superclass constructor,
 * feeds the column header, each row's entry and the slot of the generated statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends NetworkTableProvider<ThreadAnnotationStatistic> {

	/**
	 * This field is final and set only after super returns. That is why the constructor arguments
	 * call ThreadAnnotationUtil.getContext repeatedly instead of reading it.
	 */
	private final ThreadAnnotationContext context;
	
	public ThreadAnnotationStatisticProvider(ResourceName resource) {
		super(resource, ThreadAnnotationUtil.getAnnotationTitle(resource),
				ThreadAnnotationUtil.getAnnotationIconKey(resource), 
				ProviderUtils.getNetStatisticBaseSpec(resource, ThreadAnnotationUtil.getContext(resource).getPerformedByText())
						.prepend(ThreadAnnotationUtil.getContext(resource).getColumnDescription(),
								ThreadAnnotationUtil.getContext(resource).getToolTip(),
								1, true, NormalThreadAnnotation.class,
								ThreadAnnotationUtil.getContext(resource).getKey(), true, true));
		
		this.context = ThreadAnnotationUtil.getContext(resource);
	}

	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// Indexes above 0 are shifted down by one for ProviderUtils, so table column 2 is read as
		// its column 1.
		if (columnIndex == 0)
			return new NormalThreadAnnotation(statistic.getKey(key).toString(), context);
		else
			return ProviderUtils.getEntry(key, columnIndex - 1, (ValueStatistic<?>) statistic, this);
	}
	
	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((ThreadAnnotationStatistic) statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic<?>) statistic);
	}

	/**
	 * Returns the statistic resource name to be generated.
	 * Strips the last element and adds a thread annotation statistic
	 * element for the slot of the annotation context.
	 */
	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateThreadAnnotationStatistic(context.getSlot()));
	}

}
