/*
 * Shows a network statistic keyed by thread annotation as a table. Its first column is the
 * annotation, and the remaining columns come from the self-and-total spec. The annotation context
 * is looked up from the resource name. It supplies the column text, the entry wrapper for each
 * key, and the slot that selects which statistic resource is created.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadAnnotationStatisticProvider extends
	NetworkTableProvider<CallingThreadAnnotationStatistic> {

	private ThreadAnnotationContext context;

	public CallingThreadAnnotationStatisticProvider(ResourceName resource) {
		// The context is fetched again for each argument because an instance field cannot be read
		// before the superclass constructor has run. It is stored in context afterwards.
		super(resource, ThreadAnnotationUtil.getAnnotationTitle(resource), ThreadAnnotationUtil.getAnnotationIconKey(resource), 
				ProviderUtils.getSelfAndTotalSpec(resource, false,
						ThreadAnnotationUtil.getContext(resource).getPerformedByText()).prepend(
								ThreadAnnotationUtil.getContext(resource).getColumnDescription(),
								ThreadAnnotationUtil.getContext(resource).getToolTip(),
								1, true, NormalThreadAnnotation.class,
								ThreadAnnotationUtil.getContext(resource).getKey(), true, true));	
		context = ThreadAnnotationUtil.getContext(resource);
	}
	
	@Override
	public ProviderEntry getEntry(int key, int columnIndex) {
		// Column 0 is the prepended annotation column. Every other index is shifted down by one
		// for ProviderUtils, so table column 3 reads its column 2.
		if (columnIndex == 0)
			return new NormalThreadAnnotation(statistic.getKey(key).toString(), context);
		else
			return ProviderUtils.getEntry(key, columnIndex - 1,
					(SelfAndTotalValueStatistic) statistic, this);
	}
	
	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0)
			return ((CallingThreadAnnotationStatistic) statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(columnIndex - 1,
					(SelfAndTotalValueStatistic) statistic);
	}
	
	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadAnnotationStatistic(context.getSlot()));
	}
	
}
