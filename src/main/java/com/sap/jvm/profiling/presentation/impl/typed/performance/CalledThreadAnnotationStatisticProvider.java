/*
 * Shows a flat table of time per value of one thread annotation slot. The slot comes from the last
 * element of the resource name, and the profiling session supplies that slot's key and
 * description. A ThreadAnnotationContext built from these supplies the title, icon, key column
 * header, tooltip and column id. It is also kept so that getEntry can label rows and
 * getStatisticName can name the CreateCalledThreadAnnotationStatistic for the same slot. Column 0
 * is the annotation value. Every other column, less one, goes through ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadAnnotationStatisticProvider
		extends
		PerformanceHotspotTableProvider<CalledThreadAnnotationStatistic> {

	/**
	 * Set once in the constructor after super returns. getEntry and getStatisticName read it.
	 */
	private ThreadAnnotationContext annotationContext;

	public CalledThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// The super arguments cannot use instance fields, so the static getContext is called again
		// for each argument. Each call repeats the session lookups.
		super(
				resourceName, 
				ThreadAnnotationUtil.getAnnotationTitle(getContext(resourceName).getSlot(), getContext(resourceName).getKey()),
				ThreadAnnotationUtil.getAnnotationIconKey(getContext(resourceName).getSlot()),
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity, ex: total time {0} was running", "the method"), false, false)
					.prepend(getContext(resourceName).getColumnDescription(), 
							 getContext(resourceName).getToolTip(), 
							 1, true, NormalThreadAnnotation.class, 
							 getContext(resourceName).getKey(), true, true));
		// Builds the context one more time so it can be kept for later calls.
		this.annotationContext = getContext(resourceName);
	}

	@Override
	public ProviderEntry getEntry(int element, int columnIndex) {
		// The annotation key is turned into a String with toString and paired with the stored
		// context. Column 1 becomes value column 0.
		if (columnIndex == 0) {
			return new NormalThreadAnnotation(statistic.getKey(element).toString(), 
					                          annotationContext);
		} else {
			return ProviderUtils.getEntry(element, 
										  columnIndex - 1,
										  (SelfAndTotalValueStatistic) statistic,
										  this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		// Index 0 is the statistic's key column. Every other index maps to value column N-1.
		if (columnIndex == 0)
			return ((CalledThreadAnnotationStatistic)statistic).getKeyColumn();
		else
			return ProviderUtils.getColumn(
										  (SelfAndTotalValueStatistic) statistic,
										   columnIndex - 1);
	}

	// ***** private static methods ***************************************************************
	
	private static ThreadAnnotationContext getContext(final ResourceName resourceName) {
		// The cast requires the last name element to be a
		// CreateCalledThreadAnnotationStatisticProvider, or it throws ClassCastException.
		final CreateCalledThreadAnnotationStatisticProvider createElement = 
			(CreateCalledThreadAnnotationStatisticProvider) resourceName.getLastElement();
		
		final ProfilingSession profilingSession = resourceName.getSession();
		
		// The key and the description are both looked up by the same slot number from the session
		// that owns this resource name.
		final UTF8String key = profilingSession.getAnnotationKey(createElement.getAnnotationSlot());
		final UTF8String desc = profilingSession.getAnnotationDescription(createElement.getAnnotationSlot());
		
		// A null key or description from the session stays null in the context instead of being
		// converted with toString.
		return new ThreadAnnotationContext(createElement.getAnnotationSlot(),
											key==null ? null : key.toString(),
											desc==null ? null : desc.toString());
	}

	@Override
	protected ResourceName getStatisticName() {
		// Uses the slot from the stored context, so the statistic always matches the slot this
		// provider was built for.
		return getResourceName().stripLastElement().addElement(new CreateCalledThreadAnnotationStatistic(annotationContext.getSlot()));
	}
}
