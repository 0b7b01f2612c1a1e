/*
 * Breakpoint at a fixed bytecode index inside the methods matched by a method spec; matching of
 * classes and methods comes from AbstractMethodBreakpoint.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public class MethodBciBreakpointImpl extends AbstractMethodBreakpoint implements MethodBciBreakpoint
{
  private final int bci;

  public MethodBciBreakpointImpl(BreakpointManager manager, String methodSpec, int bci)
  {
    super(manager, methodSpec);
    this.bci = bci;
  }

  public int getByteCodeIndex()
  {
    return bci;
  }

  public void addLocations(ReferenceType type, List<Location> locations)
  {
    assert isForClass(type);
    for (Method method : getMethods(type))
    {
      // A method with no location at this index yields null and adds no request.
      Location l = method.locationOfCodeIndex(bci);
      if (l != null)
      {
        locations.add(l);
      }
    }
  }

  @Override
  public String toString()
  {
    return "breakpoint at byte code index " + bci + " in " + getMethodSpec();
  }

  @Override
  protected boolean isHit(LocatableEvent event)
  {
    // Only breakpoint events count, so a method-entry event, which addForClasses requests for
    // locations with a negative code index, never hits this breakpoint.
    return event instanceof BreakpointEvent && super.isHit(event);
  }
}
