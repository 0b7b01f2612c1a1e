package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * A breakpoint on one source line of a named class.
 */
public interface TypeLineBreakpointSpecification extends BreakpointSpecification
{
  /**
   * Returns that class name which includes the specified line.
   */
  public String getClassName();
  
  /**
   * Returns the line number.
   */
  public int getLineNumber() ;
}
