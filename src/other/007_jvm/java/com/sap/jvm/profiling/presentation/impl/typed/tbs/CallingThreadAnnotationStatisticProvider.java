/*
 * Presents a calling-thread annotation statistic as a table: column 0 holds the annotation value
 * and the later columns hold the self and total value columns handled by ProviderUtils. The
 * annotation slot comes from the last element of the resource name. getContext looks up that
 * slot's key and description in the session, and the constructor uses the result for the title,
 * the icon and the first column spec before storing it for later use. getEntry and getColumn shift
 * the column index by one before delegating. getStatisticName swaps the last resource element for
 * one that creates the statistic for the same slot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.presentation.typed.tbs.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadAnnotationStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadAnnotationStatistic> {
	private ThreadAnnotationContext annotationContext;

	public CallingThreadAnnotationStatisticProvider(ResourceName resourceName) {
		// The key column spec is prepended to the self/total spec, so it becomes column 0 and
		// every value column moves one place right, which getEntry and getColumn undo with column
		// - 1. getContext is called repeatedly here because an instance field cannot be read
		// before the super call completes.
		super(resourceName, ThreadAnnotationUtil.getAnnotationTitle(getContext(resourceName).getSlot(), getContext(resourceName).getKey()), ThreadAnnotationUtil.getAnnotationIconKey(getContext(resourceName).getSlot()), ProviderUtils.getSelfAndTotalSpec(
	        resourceName, 
	        __("Entity, ex: total time {0} was running", "the method"), 
	        false, 
	        false
        ).prepend(
			getContext(resourceName).getColumnDescription(),
			getContext(resourceName).getToolTip(),
			1,
	        true,
	        NormalThreadAnnotation.class, 
	        getContext(resourceName).getKey(), 
	        true,
	        true
        )
        );
		
		this.annotationContext = getContext(resourceName);
	}

	@Override
	public ProviderEntry getEntry(int row, int column) {
		if (column == 0) {
			// The row key is turned into text and combined with the stored context, so every row
			// shares the slot's key and description.
			return new NormalThreadAnnotation(statistic.getKey(row).toString(), annotationContext);
		} else {
			return ProviderUtils.getEntry(row, column - 1, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return ((CallingThreadAnnotationStatistic) statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn((SelfAndTotalValueStatistic) statistic, column - 1);
		}
	}
	
	/**
	 * The last resource element must be a CreateCallingThreadAnnotationStatisticProvider, or the
	 * cast throws ClassCastException. A slot with no key or no description gives null for that
	 * part instead of failing.
	 */
	private static ThreadAnnotationContext getContext(ResourceName resourceName) {
		Elements.CreateCallingThreadAnnotationStatisticProvider element = (Elements.CreateCallingThreadAnnotationStatisticProvider) resourceName.getLastElement();
	    ProfilingSession session = resourceName.getSession();
	    UTF8String key = session.getAnnotationKey(element.getAnnotationSlot());
	    UTF8String desc = session.getAnnotationDescription(element.getAnnotationSlot());
	    
	    return new ThreadAnnotationContext(element.getAnnotationSlot(), key == null ? null : key.toString(), desc == null ? null : desc.toString());
	}

	@Override
	protected ResourceName getStatisticName() {
		// Reuses the slot captured at construction, so the statistic and this provider refer to
		// the same annotation slot.
		return getResourceName().stripLastElement()
		                        .addElement(new com.sap.jvm.profiling.snapshot.tbs.Elements.CreateCallingThreadAnnotationStatistic(annotationContext.getSlot()));
	}
}
