/*
 * Makes a line breakpoint on a class named directly, with no method spec. It also covers the
 * class's nested classes whose names are '$' followed by digits, so such lines inside them are
 * found too. Locations come from the type's locationsOfLine, and enabling or disabling it adds or
 * removes it through the manager. isHit checks event kind, line and class again before the
 * superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

/**
 * Implementation of the {@link TypeLineBreakpoint} interface.
 */
public final class TypeLineBreakpointImpl extends AbstractBreakpoint
		implements TypeLineBreakpoint
{
	private final int lineNr;
	private final String className;

	public TypeLineBreakpointImpl(BreakpointManager manager, int lineNr,
			String className)
	{
		super(manager);
		this.lineNr = lineNr;
		this.className = className;
	}

	@Override
	public boolean isForClass(ReferenceType type)
	{
		String name = type.name();
		// Example for className "a.B": "a.B", "a.B$1" and "a.B$12" match; "a.B$Inner" and "a.BC"
		// do not. A name only one character longer can never match.
		if (!name.startsWith(className))
		{
			return false;
		}
		if (name.length() == className.length())
		{
			return true;
		}
		if (name.length() < className.length() + 2)
		{
			return false;
		}
		return (name.charAt(className.length()) == '$')
				&& Character.isDigit(name.charAt(className.length() + 1));
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations)
	{
		assert isForClass(type);
		try
		{
            // A type without line information adds nothing, and the breakpoint simply has no
            // locations in it.
            locations.addAll(type.locationsOfLine(lineNr));
		}
		catch (AbsentInformationException e)
		{
			// ignore it
		}
	}

	@Override
	protected void handleNewEnableState()
	{
		if (isEnabled())
		{
			manager.addTypeLineBreakpoint(this);
		}
		else
		{
			manager.removeTypeLineBreakpoint(this);
		}
	}

	public int lineNr()
	{
		return lineNr;
	}

	public String getClassName()
	{
		return className;
	}

	@Override
	protected boolean isHit(LocatableEvent event)
	{
		Location location = event.location();
		// Checking the declaring type through isForClass keeps the same '$digit' rule that chose
		// the locations.
		return event instanceof BreakpointEvent && location.lineNumber() == lineNr
				&& isForClass(location.declaringType()) && super.isHit(event);
	}

	@Override
	public String toString()
	{
		return "breakpoint at line " + lineNr + " in " + className;
	}
}
