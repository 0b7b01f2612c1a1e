/*
 * Makes a method-exit breakpoint that is matched by name, not by code locations. addLocations
 * throws, and enabling or disabling it adds or removes it through the manager's method-exit
 * registration. isHit accepts only MethodExitEvents whose method matches the spec, either as
 * class.name or as class.name plus its signature.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.MethodExitEvent;

import java.util.List;

/**
 * Implementation of the {@link MethodExitBreakpoint} interface.
 */
public class MethodExitBreakpointImpl extends AbstractBreakpoint implements
		MethodExitBreakpoint
{
	private final String methodSpec;

	public MethodExitBreakpointImpl(BreakpointManager manager, String methodSpec)
	{
		super(manager);
		this.methodSpec = methodSpec;
	}

	public String getMethodSpec()
	{
		return methodSpec;
	}

	/**
	 * Drops any signature from the spec, then everything from the last dot on. Example:
	 * "a.B.foo(I)V" gives "a.B.foo" and then "a.B". This needs a dot before any '(' in the spec,
	 * or substring gets index -1 and throws.
	 */
	public String getClassName()
	{
		String name = methodSpec;
		int index = name.indexOf('(');
		if (index >= 0)
		{
			name = name.substring(0, index);
		}
		index = name.lastIndexOf('.');
		return name.substring(0, index);
	}

	@Override
	public boolean isForClass(ReferenceType type)
	{
		// This is only a prefix test on the type name; the method part of the spec is not checked
		// here.
		return methodSpec.startsWith(type.name());
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations)
	{
		// There are no code locations to add; exit events are matched by name in isHit instead.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void handleNewEnableState()
	{
		if (isEnabled())
		{
			manager.addMethodExitBreakpoint(this);
		}
		else
		{
			manager.removeMethodExitBreakpoint(this);
		}
	}

	@Override
	protected boolean isHit(LocatableEvent event) 
	{
	    Method method = event.location().method();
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
		return isHit && event instanceof MethodExitEvent && super.isHit(event);
	}
	
	@Override
	public String toString()
	{
		return "breakpoint at method exit of " + getMethodSpec();
	}
}
