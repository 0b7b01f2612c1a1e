/*
 * Method breakpoint placed at one fixed bytecode index in each method its spec selects, reacting
 * only to breakpoint events.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public class MethodBciBreakpointImpl extends AbstractMethodBreakpoint implements MethodBciBreakpoint {

	private final int bci;

	public MethodBciBreakpointImpl(BreakpointManager manager, String methodSpec, int bci) {
		super(manager, methodSpec);
		this.bci = bci;
	}

	public int getByteCodeIndex() {
		return bci;
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations) {
		assert isForClass(type);
		for (Method method : this.getMethods(type)) {
			// Methods where this index yields no location are skipped, so a class may contribute
			// no locations at all.
			Location l = method.locationOfCodeIndex(bci);
			if (l != null) {
				locations.add(l);
			}
		}
	}

	@Override
	public String toString() {
		return "breakpoint at byte code index " + bci + " in " + getMethodSpec();
	}

	@Override
	protected boolean isHit(LocatableEvent event) {
		// Method entry events never count as hits here, even when they arrive through a request
		// made for this breakpoint.
		return event instanceof BreakpointEvent && super.isHit(event);
	}

}
