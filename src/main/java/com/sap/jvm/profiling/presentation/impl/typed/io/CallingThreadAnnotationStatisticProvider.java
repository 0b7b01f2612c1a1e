/*
 * Shows I/O statistics keyed by one thread annotation. The title, icon, key column text, tooltip
 * and key are all derived from the resource name through ThreadAnnotationUtil. The derived context
 * is kept in a field and later used for two things: decorating key cells and choosing the
 * annotation slot of the statistic to load.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadAnnotationStatisticProvider extends IOTableProvider<CallingThreadAnnotationStatistic> {
	
	/**
	 * Set once at the end of the constructor; getEntry and getStatisticName both read it
	 * afterwards.
	 */
	private ThreadAnnotationContext context;

	public CallingThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// getContext is called again for each argument because nothing can be stored in a field
		// before the super call finishes.
		super(
				resourceName, 
				ThreadAnnotationUtil.getAnnotationTitle(resourceName),
				ThreadAnnotationUtil.getAnnotationIconKey(resourceName), 
                ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_NONE,
                        ThreadAnnotationUtil.getContext(resourceName).getPerformedByText()).prepend(
		
				ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), 
				ThreadAnnotationUtil.getContext(resourceName).getToolTip(), 
                73,
				NormalThreadAnnotation.class,
				ThreadAnnotationUtil.getContext(resourceName).getKey()));
		
		// The field is assigned only after super returns, so any use of context during superclass
		// construction would see null.
		this.context = ThreadAnnotationUtil.getContext(resourceName);
	}
	
	@Override
	public ProviderEntry getEntry(int node, int column) {
		if (column == 0) {
			// The key is upcast to Object so that toString is called whatever its static type is.
			// A null key would throw NullPointerException here.
			return new NormalThreadAnnotation(((Object)statistic.getKey(node)).toString(), context);
		} else {
			// Value columns are addressed from zero by subtracting one, for example column 2
			// becomes value column 1.
			return ProviderUtils.getEntry(node, column - 1, (SelfAndTotalValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			// Index 0 returns the key column, matching the annotation cell built by getEntry.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(column - 1, (SelfAndTotalValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// The slot from the stored context selects which annotation the statistic is built for.
		// The rest of the resource path is kept.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingThreadAnnotationStatistic(context.getSlot()));
	}
}
