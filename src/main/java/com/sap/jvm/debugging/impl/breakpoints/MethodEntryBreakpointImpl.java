/*
 * Makes a breakpoint that stops when a method matching the method spec is entered. addLocations
 * gives the start location of each method picked by getMethods. The breakpoint can then be hit
 * either by a BreakpointEvent at one of those locations or by a MethodEntryEvent. For entry
 * events, isHit compares the spec with the method's name, with or without its signature, before
 * the superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.MethodEntryEvent;

import java.util.List;

/**
 * Implementation of {@link MethodEntryBreakpoint}
 */
public class MethodEntryBreakpointImpl extends AbstractMethodBreakpoint
		implements MethodEntryBreakpoint
{
	public MethodEntryBreakpointImpl(BreakpointManager manager, String methodSpec)
	{
		super(manager, methodSpec);
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations)
	{
		assert isForClass(type);
		List<Method> methods = getMethods(type);
		for (Method method : methods)
		{
			// A method whose location() returns null adds nothing, so the list may end up shorter
			// than the list of methods.
			Location location = method.location();
			if (location != null)
			{
				locations.add(location);
			}
		}
	}

	@Override
	public String toString()
	{
		return "breakpoint at method entry of " + getMethodSpec();
	}

	@Override
	protected boolean isHit(LocatableEvent event)
	{
		if(event instanceof BreakpointEvent)
		{
		    // A breakpoint event can only come from a location that addLocations chose, so the
		    // name test is not repeated here.
		    return super.isHit(event);
		}
		   
		Method method = event.location().method();
		// Example: method foo of class a.B with signature (I)V matches the spec "a.B.foo" or
		// "a.B.foo(I)V", but not "a.B.foo(I)".
		String shortName = method.declaringType().name() + "." + method.name();
		boolean isHit = false;
		if(getMethodSpec().equals(shortName))
		{
			isHit = true;
		}
		else if(getMethodSpec().equals(shortName + method.signature()))
		{
			isHit = true;
		}
		
		return isHit && event instanceof MethodEntryEvent && super.isHit(event);
	}
}
