/*
 * Exception breakpoint that asks for exception events from the class named by its spec, and checks
 * the type of the thrown exception on each event. Enabling or disabling it adds it to or removes
 * it from the manager.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.ExceptionEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class ExceptionBreakpointImpl extends AbstractBreakpoint implements ExceptionBreakpoint {

	private final String exceptionSpec;
	private final boolean isCaught;
	private final boolean isUncaught;
	private final boolean breakAtSubtypes;

	public ExceptionBreakpointImpl(BreakpointManager manager, String exceptionSpec, boolean isCaught, boolean isUncaught, boolean subtypes) {
		super(manager);
		this.exceptionSpec = exceptionSpec;
		this.isCaught = isCaught;
		this.isUncaught = isUncaught;
		breakAtSubtypes = subtypes;
	}

	@Override
	public boolean isForClass(ReferenceType type) {
		// An exact name match, so handleNewClass creates requests only when the class with exactly
		// this name is prepared.
		return exceptionSpec.equals(type.name());
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations) {
		// Exception breakpoints have no code locations; the manager builds exception requests from
		// the class itself instead of calling this.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void handleNewEnableState() {
		if (isEnabled()) {
			manager.addExceptionBreakpoint(this);
		} else {
			manager.removeExceptionBreakpoint(this);
		}
	}

	public String getExceptionSpec() {
		return exceptionSpec;
	}

	public boolean isCaught() {
		return isCaught;
	}

	public boolean isUncaught() {
		return isUncaught;
	}

	public boolean breaksAtSubtypes() {
		return breakAtSubtypes;
	}

	@Override
	protected boolean isHit(LocatableEvent event) {
		// Without breakAtSubtypes the thrown type's name must equal the spec exactly; with it, any
		// exception event from this breakpoint's requests passes this check.
		return event instanceof ExceptionEvent && (breakAtSubtypes || exceptionSpec.equals(((ExceptionEvent) event).exception().type().name()))
				&& super.isHit(event);
	}

	@Override
	public String toString() {
		return "exception " + exceptionSpec;
	}

}
