/*
 * Gives the stack frame's reference type to the inherited open-type action as the type to open.
 * The hierarchy subclass reuses this and only switches isHierarchy().
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jdt.debug.core.IJavaType;

/**
 * Opens the declaring type of a stack frame.
 */
public class OpenDeclaringTypeAction extends OpenStackFrameAction
{

  /**
   * {@inheritDoc}
   */
  protected IJavaType getTypeToOpen(IDebugElement selection) throws CoreException
  {
    if (selection instanceof IStackFrameImpl) {
      IStackFrameImpl stackFrame = (IStackFrameImpl)selection;
      return stackFrame.getReferenceType();
    }
    
    return null;
  }

}
