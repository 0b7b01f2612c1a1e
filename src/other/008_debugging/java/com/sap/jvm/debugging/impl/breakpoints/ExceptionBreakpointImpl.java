/*
 * Breakpoint that stops when an exception of a named type is thrown, with flags for caught and
 * uncaught exceptions and for also stopping at subtypes. Enabling or disabling it registers or
 * unregisters it with BreakpointManager, which builds exception requests for the classes carrying
 * the spec's name and later asks isHit whether an event qualifies.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.ExceptionEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class ExceptionBreakpointImpl extends AbstractBreakpoint implements ExceptionBreakpoint
{

  private final String  exceptionSpec;
  private final boolean  isCaught;
  private final boolean  isUncaught;
  private final boolean breakAtSubtypes;

  public ExceptionBreakpointImpl(BreakpointManager manager, String exceptionSpec, boolean isCaught, boolean isUncaught, boolean subtypes)
  {
    super(manager);
    this.exceptionSpec = exceptionSpec;
    this.isCaught = isCaught;
    this.isUncaught = isUncaught;
    this.breakAtSubtypes = subtypes;
  }

  public boolean isForClass(ReferenceType type)
  {
    // Only the exact type name matches; subtypes are handled in isHit, not here.
    return exceptionSpec.equals(type.name());
  }

  public void addLocations(ReferenceType type, List<Location> locations)
  {
    // Exception breakpoints have no code locations; the manager builds their requests in
    // addForExceptions, which does not call this.
    throw new UnsupportedOperationException();
  }

  @Override
  protected void handleNewEnableState()
  {
    if (isEnabled())
    {
      manager.addExceptionBreakpoint(this);
    }
    else
    {
      manager.removeExceptionBreakpoint(this);
    }
  }

  public String getExceptionSpec()
  {
    return exceptionSpec;
  }

  public boolean isCaught()
  {
    return isCaught;
  }

  public boolean isUncaught()
  {
    return isUncaught;
  }

  public boolean breaksAtSubtypes()
  {
    return breakAtSubtypes;
  }

  @Override
  protected boolean isHit(LocatableEvent event)
  {
    // With breakAtSubtypes set, any exception event passes the type test; otherwise the thrown
    // type's name must equal the spec, so a spec of java.io.IOException rejects a thrown
    // java.io.FileNotFoundException.
    return event instanceof ExceptionEvent && (breakAtSubtypes || exceptionSpec.equals(((ExceptionEvent)event).exception().type().name())) && super.isHit(event);
  }

  @Override
  public String toString()
  {
    return "exception " + exceptionSpec;
  }
}
