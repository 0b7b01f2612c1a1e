/*
 * Describes a breakpoint that fires on method exit, where the whole specification name is the
 * method, so no parsing or extra fields are involved. It is serialized as the base mandatory part
 * followed by the optional part. It becomes a live breakpoint by asking the Debugger for a
 * method-exit breakpoint on that name.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MethodExitBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements MethodExitBreakpointSpecification
{
  public static MethodExitBreakpointSpecificationImpl read(DataInputStream in) throws IOException
  {
    return new MethodExitBreakpointSpecificationImpl(in);
  }

  public MethodExitBreakpointSpecificationImpl(String name)
  {
    super(name);
  }

  /**
   * The base constructor runs first, then readOptional, which is the same order in which write
   * emits the two parts.
   */
  private MethodExitBreakpointSpecificationImpl(DataInputStream in) throws IOException
  {
    super(in);
    readOptional(in);
  }

  public void write(DataOutputStream out) throws IOException
  {
    writeMandatory(out);
    writeOptional(out);
  }

  public BreakpointType getType()
  {
    return BreakpointType.METHOD_EXIT;
  }

  public String getMethod()
  {
    return getName();
  }

  @Override
  protected Breakpoint createBreakpointImpl(Debugger debugger)
  {
    return debugger.createMethodExitBreakpoint(getMethod());
  }
}
