/*
 * Backs a flat table keyed by the values of one thread annotation slot. The slot comes from the
 * last element of the resource name, and getContext turns it into a ThreadAnnotationContext
 * holding the slot plus the session's key and description for it. The constructor uses that
 * context for the first column's heading, tooltip and key and keeps it for getEntry.
 * getStatisticName uses the context's slot to name the matching CalledThreadAnnotationStatistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadAnnotationStatistic>{
	private ThreadAnnotationContext annotationContext;
	
	public CalledThreadAnnotationStatisticProvider(ResourceName name){
		super(
			name,
			ThreadAnnotationUtil.getAnnotationTitle(name),
			ThreadAnnotationUtil.getAnnotationIconKey(name),
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false, SumBehavior.SUM_SELF).
		    	prepend(getContext(name).getColumnDescription(), getContext(name).getToolTip(), 73, NormalThreadAnnotation.class, getContext(name).getKey())
		    );
		// getContext is called again here because instance fields cannot be assigned before super
		// returns; each call builds a new context from the same name.
		this.annotationContext = getContext(name);
    }

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0){
			// Each key is converted to a String and paired with the stored context, so every row
			// shares one context instance.
			return new NormalThreadAnnotation((this.statistic.getKey(entryId)).toString(), this.annotationContext);
		}
		else{
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if(columnIndex == 0){
			return statistic.getKeyColumn();
		}
		else{
			return ProviderUtils.getColumn(statistic, columnIndex-1);
		}
	}
	
	private static ThreadAnnotationContext getContext(ResourceName name) {
		// The cast requires the name to end with a CreateCalledThreadAnnotationStatisticProvider
		// element; any other last element throws ClassCastException.
		final Elements.CreateCalledThreadAnnotationStatisticProvider providerElement = (Elements.CreateCalledThreadAnnotationStatisticProvider) name.getLastElement();
		final ProfilingSession session = name.getSession();
		final UTF8String key = session.getAnnotationKey(providerElement.getAnnotationSlot());
		final UTF8String desc = session.getAnnotationDescription(providerElement.getAnnotationSlot());
		// A null key or description from the session stays null in the context rather than being
		// converted.
		return new ThreadAnnotationContext(providerElement.getAnnotationSlot(), (key == null) ? null : key.toString(), (desc == null) ? null : desc.toString());
	}
	
	@Override
	protected ResourceName getStatisticName() {
		return this.getResourceName().
			stripLastElement().
			addElement(new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCalledThreadAnnotationStatistic(this.annotationContext.getSlot()));
	}
}
