/*
 * Answers the action-filter attribute "ReceivingStackFrameActionFilter" with value
 * "isReceivingType" for this debugger's stack frames. It returns true only when the frame has a
 * receiving type that differs from its reference type. Any other target, attribute name or value
 * gives false.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;

import org.eclipse.debug.core.DebugException;
import org.eclipse.ui.IActionFilter;

/**
 * An action filter for stack frames that checks whether the receiving type differs from the declaring type.
 */
public class JavaStackFrameActionFilter implements IActionFilter
{

  /**
   * {@inheritDoc}
   */
  public boolean testAttribute(Object target, String name, String value)
  {
    IStackFrameImpl stackFrame = null;
    
    if (target instanceof IStackFrameImpl) {
      stackFrame = (IStackFrameImpl)target;
    }
    
    if (stackFrame != null)
    {
      if (name.equals("ReceivingStackFrameActionFilter"))
      {
        if (value.equals("isReceivingType")) {        
          try
          {
            return stackFrame.getReceivingType() != null && !stackFrame.getReferenceType().equals(stackFrame.getReceivingType());
          }
          catch (DebugException e)
          {
            // A DebugException while reading either type is treated as no match.
            return false;
          }
        }
      }
    }
    
    return false;
  }
}
