/*
 * Interface for method breakpoints that also carry a line number.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

public interface RelativeMethodLineBreakpointSpecification extends MethodBreakpointSpecification
{
  /**
   * Returns the line number.
   */
  public int getLineNumber() ;
}
