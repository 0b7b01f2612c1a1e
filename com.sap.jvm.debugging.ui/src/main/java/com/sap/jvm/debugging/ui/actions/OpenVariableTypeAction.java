/*
 * Base class for the open-type actions on variables. The selection is adapted to IVariableImpl,
 * and each subclass chooses the declared or concrete type from it.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IVariableImpl;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;

/**
 * Abstract class for JDT type actions executed on variable elements.
 */
public abstract class OpenVariableTypeAction extends OpenTypeAction {

  @Override
  protected IDebugElement getDebugElement(IAdaptable selection) 
  {
    return (IDebugElement)selection.getAdapter(IVariableImpl.class);
  }

}
