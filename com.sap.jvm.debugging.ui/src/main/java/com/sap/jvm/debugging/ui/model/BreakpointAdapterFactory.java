package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.ui.editors.DisassembleSourceEditor;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter factory that supplies the breakpoint toggle adapter for the
 * disassembled source editor.
 */
public class BreakpointAdapterFactory implements IAdapterFactory {

	/**
	 * Unchecked cast: adapterType is not examined, so any type requested for a
	 * DisassembleSourceEditor gets a new BreakpointToggleAdapter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {

		if (adaptableObject instanceof DisassembleSourceEditor) {
			return (T) new BreakpointToggleAdapter();
		}

		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] {DisassembleSourceEditor.class};
	}

}
