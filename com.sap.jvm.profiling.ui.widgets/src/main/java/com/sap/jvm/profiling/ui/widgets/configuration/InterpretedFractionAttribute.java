/*
 * Shows an interpreted fraction derived from a trace as a tree attribute, reusing the duration
 * decorator icon. Each refresh replaces the value with the Getter's result for the parent trace.
 * Before the first refresh, getValue returns a fraction of 0.0.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.InterpretedFraction;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public class InterpretedFractionAttribute extends TraceAttribute {

	InterpretedFraction	value;
	
	private Getter	getter;

	InterpretedFractionAttribute(String name, String toolTip, Getter getter) {
		super(name, toolTip, "decorators/duration.gif"); //$NON-NLS-1$ 
		this.getter = getter;
		value = new InterpretedFraction(0.0);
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
		return InterpretedFraction.class;
	}
	
	
	public interface Getter {
		InterpretedFraction getValue(ProfilingTrace parent);
	}

}
