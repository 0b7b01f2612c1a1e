/*
 * Holds a Progress value for display as a trace attribute, read from a ProfilingTrace through a
 * caller-supplied Getter. It starts as Progress(0, 100), and each refresh replaces it with
 * whatever the getter returns for the given trace.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.Progress;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public class ProgressAttribute extends TraceAttribute {

	/**
	 * Package-private and not final, so code in this package can read or replace it outside
	 * refresh.
	 */
	Progress progress;
	private Getter getter;

	ProgressAttribute(String name, String toolTip,Getter getter) {
		super(name, toolTip, "decorators/info_small.gif");
		this.getter = getter;
		progress = new Progress(0L,100L);
	}
	
	@Override
	public void refresh(ProfilingTrace parent) {
		progress = getter.getValue(parent);
	}

	@Override
	public ProviderEntry getValue() {
		return progress;
	}

	@Override
	public Class<?> getValueType() {
		return Progress.class;
	}
	public interface Getter{
		Progress getValue(ProfilingTrace trace);
	}
}
