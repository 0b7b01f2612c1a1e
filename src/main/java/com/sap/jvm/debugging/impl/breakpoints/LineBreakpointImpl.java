/*
 * Defines a breakpoint at a numbered line of a source file, optionally tied to one class name.
 * Enabling or disabling it registers or unregisters it with the BreakpointManager, which asks
 * isForClass whether a loaded type lists the file among its source paths and then calls
 * addLocations for the code at that line. When an event arrives, isHit requires a breakpoint event
 * at the same line and file before applying the base class checks. Paths are compared with
 * backslashes turned into forward slashes on both sides.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class LineBreakpointImpl extends AbstractBreakpoint implements LineBreakpoint
{
  private final String  fileSpec;
  private final int    lineNr;
  private final String className;

  public LineBreakpointImpl(BreakpointManager manager, String fileSpec, int lineNr, String className)
  {
    super(manager);
    // Normalizing here and on every path read from the target lets "src\a\B.java" and
    // "src/a/B.java" compare equal.
    this.fileSpec = fileSpec.replace('\\', '/');
    this.lineNr = lineNr;
    this.className = className;
  }

  public boolean isForClass(ReferenceType type)
  {
    try
    {
      // A type without source information throws, and the catch below turns that into "not for
      // this class".
      for (String path : type.sourcePaths(null))
      {
        if (fileSpec.equals(path.replace('\\', '/')))
        {
          return true;
        }
      }
    }
    catch (AbsentInformationException e)
    {
      // if the information is not present we just return false
    }
    return false;
  }

  public void addLocations(ReferenceType type, List<Location> locations)
  {
    assert isForClass(type);
    try
    {
      // Appends to the caller's list, because the manager gathers locations from several types
      // into one list before making one request per location.
      locations.addAll(type.locationsOfLine(lineNr));
    }
    catch (AbsentInformationException e)
    {
      // if the information is not present, there may not be any
      // locations at the given line
    }
  }

  @Override
  protected void handleNewEnableState()
  {
    if (isEnabled())
    {
      // The manager asserts the breakpoint is not already registered, so enabling and disabling
      // have to alternate.
      manager.addLineBreakpoint(this);
    }
    else
    {
      manager.removeLineBreakpoint(this);
    }
  }

  public int lineNr()
  {
    return lineNr;
  }

  public String getFilename()
  {
    return fileSpec;
  }

  public String getClassName()
  {
    return className;
  }

  @Override
  protected boolean isHit(LocatableEvent event)
  {
    Location location = event.location();
    try
    {
      return event instanceof BreakpointEvent && location.lineNumber() == lineNr && fileSpec.equals(location.sourcePath().replace('\\', '/')) && super.isHit(event);
    }
    catch (AbsentInformationException e)
    {
      // Without source information the event can't be matched to a file, so it counts as a miss.
      return false;
    }
  }

  @Override
  public String toString()
  {
    return "breakpoint at line " + lineNr + " in " + fileSpec;
  }
}
