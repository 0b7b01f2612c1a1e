/*
 * Makes a watchpoint on one field of a class, for reads, writes or both as given by the two flags.
 * It has no code locations: addLocations throws. Enabling or disabling it adds or removes it
 * through the manager's watchpoint registration. isHit accepts only WatchpointEvents and leaves
 * the other checks to the superclass.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.LocatableEvent;
import com.sap.jvm.jdi.event.WatchpointEvent;

import java.util.List;

/**
 * Implementation of the {@link WatchPoint} interface.
 */
public final class WatchPointImpl extends AbstractBreakpoint implements
		WatchPoint
{
	
	/**
	 * This must equal the type name exactly; unlike the line breakpoints, there is no prefix or
	 * nested-class matching.
	 */
	private final String className;
	private final String fieldName;
	/**
	 * The two flags choose the kinds of field event; both may be set at once.
	 */
	private final boolean isAccess;
	private final boolean isModification;

	public WatchPointImpl(BreakpointManager manager, String className,
			String fieldName, boolean isAccess, boolean isModification)
	{
		super(manager);
		this.className = className;
		this.fieldName = fieldName;
		this.isAccess = isAccess;
		this.isModification = isModification;
	}

	@Override
	public boolean isForClass(ReferenceType type)
	{
		return className.equals(type.name());
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locationList)
	{
		// A field watch is bound to a field, not to code locations, so there is nothing to add.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void handleNewEnableState()
	{
		if (isEnabled())
		{
			manager.addWatchPoint(this);
		}
		else
		{
			manager.removeWatchPoint(this);
		}
	}

	public String getClassName()
	{
		return className;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public boolean isAccess()
	{
		return this.isAccess;
	}

	public boolean isModification()
	{
		return this.isModification;
	}

	@Override
	protected boolean isHit(LocatableEvent event)
	{
		return event instanceof WatchpointEvent && super.isHit(event);
	}

	@Override
	public String toString()
	{
		return "access/modification of field " + this.fieldName + " in "
				+ this.className;
	}
}
