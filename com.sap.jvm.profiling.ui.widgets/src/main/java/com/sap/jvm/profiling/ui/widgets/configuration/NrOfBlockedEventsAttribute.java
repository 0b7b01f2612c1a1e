/*
 * Shows a count of blocked events derived from a profiling trace as a tree attribute with the sum
 * decorator icon. refresh replaces the stored value with whatever the injected Getter computes for
 * the parent trace. Until the first refresh, a newly constructed NrOfBlockedEvents is returned.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public final class NrOfBlockedEventsAttribute extends TraceAttribute {

	NrOfBlockedEvents	value;
	
	private Getter		getter;

	NrOfBlockedEventsAttribute(String name, String toolTip, Getter getter) {
		super(name, toolTip, "decorators/sum.gif"); //$NON-NLS-1$ 
		this.getter = getter;
		value = new NrOfBlockedEvents();
	}

	@Override
	public void refresh(ProfilingTrace parent) {
		value = getter.getValue(parent);
	}

	@Override
	public ProviderEntry getValue() {
		return value;
	}
	
	@Override
	public Class<?> getValueType() {
		return NrOfBlockedEvents.class;
	}
	
	public interface Getter {
		NrOfBlockedEvents getValue(ProfilingTrace parent);
	}

}
