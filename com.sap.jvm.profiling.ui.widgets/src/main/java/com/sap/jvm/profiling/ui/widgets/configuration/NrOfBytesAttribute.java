/*
 * Shows a byte count computed from a profiling trace as a tree attribute with the sum decorator
 * icon. Each refresh stores the injected Getter's result for the parent trace, and getValue
 * returns it. The value starts as a newly constructed NrOfBytes until the first refresh.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public final class NrOfBytesAttribute extends TraceAttribute {

	NrOfBytes	value;
	
	private Getter	getter;

	NrOfBytesAttribute(String name, String toolTip, Getter getter) {
		super(name, toolTip, "decorators/sum.gif"); //$NON-NLS-1$ 
		this.getter = getter;
		value = new NrOfBytes();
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
		return NrOfBytes.class;
	}
	
	public interface Getter {
		NrOfBytes getValue(ProfilingTrace parent);
	}

}
