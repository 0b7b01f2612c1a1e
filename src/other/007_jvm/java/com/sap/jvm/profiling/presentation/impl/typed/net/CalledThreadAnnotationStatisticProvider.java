/*
 * Shows network statistics grouped by a thread annotation. The title, icon, column text, tooltip,
 * key and statistic slot all come from the context that ThreadAnnotationUtil gives for the
 * resource name. Column 0 holds the annotation value and the remaining columns are self-and-total
 * values, which getEntry and getColumn shift by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadAnnotationStatisticProvider extends NetworkTableProvider<CalledThreadAnnotationStatistic> {

	/**
	 * The context is kept after construction so that getStatisticName and getEntry reuse the same
	 * context object.
	 */
	private final ThreadAnnotationContext context;
	
	public CalledThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// The context is looked up again for each argument because no field can be assigned before
		// the super call completes.
		super(resourceName
				, ThreadAnnotationUtil.getAnnotationTitle(resourceName)
                , ThreadAnnotationUtil.getAnnotationIconKey(resourceName)
                , ProviderUtils
			            .getSelfAndTotalSpec(resourceName, false, ThreadAnnotationUtil.getContext(resourceName).getPerformedByText())
			            .prepend(ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 1, true, NormalThreadAnnotation.class, ThreadAnnotationUtil.getContext(resourceName).getKey(), true, true));
		context = ThreadAnnotationUtil.getContext(resourceName);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The slot from the context is carried into the statistic element, so the statistic's name
		// depends on that slot.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadAnnotationStatistic(context.getSlot()));
	}

	@Override
	public ProviderEntry getEntry(int entryIndex, int columnIndex) {
		if (columnIndex == 0) {
			// The row key is turned into text with toString and paired with the stored context to
			// build the cell.
			return new NormalThreadAnnotation(statistic.getKey(entryIndex).toString(), context);
		} else {
			// For example, columnIndex 2 returns statistic value column 1.
			return ProviderUtils.getEntry(entryIndex, columnIndex - 1, statistic, this);
		}
	}

	@Override
	public Column getColumn(int index) {
		if (index == 0) {
			// Column 0 uses the statistic's key column directly, without a ProviderUtils mapping.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(index - 1, statistic);
		}
	}
}
