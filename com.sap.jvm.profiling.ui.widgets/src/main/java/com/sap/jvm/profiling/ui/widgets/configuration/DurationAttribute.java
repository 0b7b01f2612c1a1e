/*
 * Shows a duration derived from a profiling trace as a tree attribute with the duration decorator
 * icon. Each refresh asks the injected Getter for a new Duration for the parent trace, and
 * getValue returns the last one. Before the first refresh it returns an empty Duration.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.Duration;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public final class DurationAttribute extends TraceAttribute {

	Duration	value;
	
	private Getter	getter;

	DurationAttribute(String name, String toolTip, Getter getter) {
		super(name, toolTip, "decorators/duration.gif"); //$NON-NLS-1$ 
		this.getter = getter;
		value = new Duration();
	}

	@Override
	public void refresh(ProfilingTrace parent) {
		// The previous value is replaced outright rather than merged, so the entry always reflects
		// only the latest refresh.
		value = getter.getValue(parent);
	}

	@Override
	public ProviderEntry getValue() {
		return value;
	}
	
	@Override
	public Class<?> getValueType() {
		return Duration.class;
	}

	public interface Getter {
		Duration getValue(ProfilingTrace parent);
	}

}
