/*
 * Shows an object count computed from a profiling trace as a tree attribute with the sum decorator
 * icon. The injected Getter produces a fresh NrOfObjects from the parent trace on each refresh,
 * replacing the stored value. A newly constructed NrOfObjects serves as the value before the first
 * refresh.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public final class NrOfObjectsAttribute extends TraceAttribute {

	NrOfObjects	value;
	
	private Getter	getter;

	NrOfObjectsAttribute(String name, String toolTip, Getter getter) {
		super(name, toolTip, "decorators/sum.gif"); //$NON-NLS-1$ 
		this.getter = getter;
		value = new NrOfObjects();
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
		return NrOfObjects.class;
	}
	
	public interface Getter {
		NrOfObjects getValue(ProfilingTrace parent);
	}

}
