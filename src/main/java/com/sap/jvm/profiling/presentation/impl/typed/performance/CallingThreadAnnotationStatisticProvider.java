/*
 * Serves a hotspot table keyed by the values of one thread annotation, where the annotation slot
 * is taken from the last element of this provider's resource name. The static getContext resolves
 * that slot into the annotation's key and description via the profiling session. The constructor
 * uses the result for the title, icon and key column, then keeps it in a field. getEntry,
 * getColumn and getStatisticName then use the stored context, and as in the sibling tables every
 * index after the key column is shifted down by one into the self and total columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCallingThreadAnnotationStatisticProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadAnnotationStatistic> {

	/**
	 * Holds the resolved slot, key and description, so that rows and the statistic name do not
	 * have to query the session again.
	 */
	private ThreadAnnotationContext annotationContext;

	public CallingThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// getContext is called once per argument because an instance field cannot be used before
		// the super call returns. The annotation key serves both as the title input and as the key
		// column's identifier.
		super(resourceName,
			ThreadAnnotationUtil.getAnnotationTitle(getContext(resourceName).getSlot(), getContext(resourceName).getKey()),
			ThreadAnnotationUtil.getAnnotationIconKey(getContext(resourceName).getSlot()),
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false)
				.prepend(getContext(resourceName).getColumnDescription(), getContext(resourceName).getToolTip(), 1, true, NormalThreadAnnotation.class, getContext(resourceName).getKey(), true, true));

		// The context is resolved once more here and stored for later calls.
		this.annotationContext = getContext(resourceName);
	}
	
	@Override
	public ProviderEntry getEntry(int rowIndex, int columnIndex) {
		// Each row key is turned into a string and wrapped with the shared context, so every cell
		// in the column carries the same annotation slot and key.
		if (columnIndex == 0) return new NormalThreadAnnotation(statistic.getKey(rowIndex).toString(), annotationContext);
		return ProviderUtils.getEntry(rowIndex, columnIndex - 1, statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) return statistic.getKeyColumn();
		return ProviderUtils.getColumn(statistic, columnIndex - 1);
	}

	/**
	 * The last element of the resource name must be a
	 * CreateCallingThreadAnnotationStatisticProvider; with any other type, the cast fails with a
	 * ClassCastException. The session maps its slot to a key and a description. When the session
	 * returns null for either, the context receives null rather than a string.
	 */
	private static ThreadAnnotationContext getContext(ResourceName resourceName) {
		CreateCallingThreadAnnotationStatisticProvider providerElement = (CreateCallingThreadAnnotationStatisticProvider) resourceName.getLastElement();
		ProfilingSession session = resourceName.getSession();
		UTF8String key = session.getAnnotationKey(providerElement.getAnnotationSlot());
		UTF8String description = session.getAnnotationDescription(providerElement.getAnnotationSlot());
		return new ThreadAnnotationContext(
			providerElement.getAnnotationSlot(),
			key == null ? null : key.toString(),
			description == null ? null : description.toString());
	}

	/**
	 * The rebuilt name reuses the slot stored in annotationContext, so the statistic is created
	 * for the same annotation that this provider displays.
	 */
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new CreateCallingThreadAnnotationStatistic(annotationContext.getSlot()));
	}

}
