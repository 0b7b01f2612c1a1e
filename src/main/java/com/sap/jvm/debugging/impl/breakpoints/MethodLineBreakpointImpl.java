/*
 * Makes a breakpoint at a line inside the methods named by the spec. The line is either an
 * absolute source line or an offset from the first line of each method. addLocations works the
 * line out for each method picked by getMethods, and isHit accepts only BreakpointEvents before
 * the superclass check.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

/**
 * Implementation of the {@link MethodLineBreakpoint} interface.
 */
public class MethodLineBreakpointImpl extends AbstractMethodBreakpoint
		implements MethodLineBreakpoint
{
	/**
	 * In relative mode this is the offset from the method's first line; otherwise it is the source
	 * line number.
	 */
	private final int lineNr;
	private final boolean isRelative;

	public MethodLineBreakpointImpl(BreakpointManager manager, String methodSpec,
			int lineNr, boolean isRelative)
	{
		super(manager, methodSpec);
		this.lineNr = lineNr;
		this.isRelative = isRelative;
	}

	public int lineNr()
	{
		return lineNr;
	}

	public boolean isRelative()
	{
		return isRelative;
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations)
	{
		assert isForClass(type);
		List<Method> methods = getMethods(type);
		for (Method method : methods)
		{
			try
			{
				if (isRelative)
				{
					List<Location> allLines = method.allLineLocations();
					int minLineNr = Integer.MAX_VALUE;
					for (Location location : allLines)
					{
						minLineNr = Math.min(minLineNr, location.lineNumber());
					}
					// A negative offset adds no locations for this method.
					if (lineNr >= 0)
					{
						int bestLineNr = minLineNr;
						for (Location location : allLines)
						{
							int relLineNr = location.lineNumber() - minLineNr;
							if ((relLineNr <= lineNr)
									&& (location.lineNumber() > bestLineNr))
							{
								bestLineNr = location.lineNumber();
							}
						}

						// Every location on the chosen line is added, because one source line can
						// map to several code locations.
						for (Location location : allLines)
						{
							if (location.lineNumber() == bestLineNr)
							{
								locations.add(location);
							}
						}
					}
				}
				else
				{
					// Adds every location the method has on that line, or none if the line lies
					// outside the method.
					locations.addAll(method.locationsOfLine(lineNr));
				}
			}
			catch (AbsentInformationException e)
			{
				// no debug info for method, ignore it
			}
		}
	}

	@Override
	public String toString()
	{
		return "breakpoint at line " + lineNr
				+ (isRelative ? " (relative)" : "") + " in " + getMethodSpec();
	}

	@Override
	protected boolean isHit(LocatableEvent event)
	{
		return event instanceof BreakpointEvent && super.isHit(event);
	}
}
