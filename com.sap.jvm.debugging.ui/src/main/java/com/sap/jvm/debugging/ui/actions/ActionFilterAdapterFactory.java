/*
 * Adapts the debug model's stack frames, variables and values to IActionFilter, so the workbench
 * can test action visibility conditions against them. getAdapterList declares the single adapter
 * type this factory answers for.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.IVariableImpl;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

/**
 * Supplies the action filters that decide which contributed actions show for stack frames and
 * variables of the SAP JVM debug model.
 */
public class ActionFilterAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// Any other adapter type gets null, meaning this factory cannot adapt the object to it.
		if (adapterType != IActionFilter.class) {
			return null;
		}
		if (adaptableObject instanceof IStackFrameImpl) {
			return adapterType.cast(new JavaStackFrameActionFilter());
		}
		// Variables and their values share one filter kind; each call creates a new filter
		// instance.
		if (adaptableObject instanceof IVariableImpl || adaptableObject instanceof IVariableImpl.IValueImpl) {
			return adapterType.cast(new VariableActionFilter());
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IActionFilter.class };
	}
}
