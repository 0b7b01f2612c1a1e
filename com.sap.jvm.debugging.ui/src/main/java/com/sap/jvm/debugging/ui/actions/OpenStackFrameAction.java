/*
 * Base class for the open-type actions on stack frames. A selection is passed on only when it is
 * one of this debugger's stack frames, and each subclass decides which type to open from it.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;

/**
 * Abstract class for JDT type actions executed on stack frame elements.
 */
public abstract class OpenStackFrameAction extends OpenTypeAction {

  @Override
  protected IDebugElement getDebugElement(IAdaptable selection) {
    if (selection instanceof IStackFrameImpl)
    {
      return (IStackFrameImpl)selection;
    }
    
    return null;
  }

}
