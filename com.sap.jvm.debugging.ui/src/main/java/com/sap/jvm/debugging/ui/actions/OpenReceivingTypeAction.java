/*
 * Opens the type of a stack frame's receiver by building a JavaReferenceTypeImpl from the
 * reference type name of the frame's first variable, but only when that variable is named "this".
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.JavaReferenceTypeImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaType;

/**
 * Opens the type of the "this" variable in a stack frame.
 */
public class OpenReceivingTypeAction extends OpenStackFrameAction
{

  /**
   * {@inheritDoc}
   */
  protected IJavaType getTypeToOpen(IDebugElement selection) throws CoreException
  {
    if (selection instanceof IStackFrameImpl) 
    {
      IStackFrameImpl stackFrame = (IStackFrameImpl)selection;
      IVariable[] vars = stackFrame.getVariables();
      
      // Only the first variable is checked; a frame with no variables, or whose first variable has
      // another name, yields null, so there is no type to open.
      if (vars != null && vars.length > 0 && vars[0].getName().equals("this")) {
        return new JavaReferenceTypeImpl(stackFrame.getSapJvmDebugTarget(), vars[0].getReferenceTypeName(), "", null);
      }
    }
    
    return null;
  }

}
