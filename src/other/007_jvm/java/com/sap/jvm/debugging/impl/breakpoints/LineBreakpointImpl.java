/*
 * Line breakpoint that matches classes by source path and places requests at every code location
 * of one line. Paths are compared after turning backslashes into forward slashes, both when stored
 * and when read from the class, so a spec written as src\a\B.java matches the source path
 * src/a/B.java.
 */
package com.sap.jvm.debugging.impl.breakpoints;

import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.event.BreakpointEvent;
import com.sap.jvm.jdi.event.LocatableEvent;

import java.util.List;

public final class LineBreakpointImpl extends AbstractBreakpoint implements LineBreakpoint {

	private final String fileSpec;
	private final int lineNr;
	/**
	 * May be null, in which case the manager offers every loaded class and relies on the source
	 * path match alone.
	 */
	private final String className;

	public LineBreakpointImpl(BreakpointManager manager, String fileSpec, int lineNr, String className) {
		super(manager);
		this.fileSpec = fileSpec.replace('\\', '/');
		this.lineNr = lineNr;
		this.className = className;
	}

	@Override
	public boolean isForClass(ReferenceType type) {
		try {
			// A class matches if any one of its source paths equals the spec; a class without
			// source information never matches.
			for (String path : type.sourcePaths(null)) {
				if (fileSpec.equals(path.replace('\\', '/'))) {
					return true;
				}
			}
		} catch (AbsentInformationException e) {
			// no source information available
		}
		return false;
	}

	@Override
	public void addLocations(ReferenceType type, List<Location> locations) {
		assert isForClass(type);
		try {
			// One line can map to several locations, and each one becomes its own breakpoint
			// request; missing line data adds none.
			locations.addAll(type.locationsOfLine(lineNr));
		} catch (AbsentInformationException e) {
			// just don't add location
		}
	}

	@Override
	protected void handleNewEnableState() {
		if (isEnabled()) {
			manager.addLineBreakpoint(this);
		} else {
			manager.removeLineBreakpoint(this);
		}
	}

	public int lineNr() {
		return lineNr;
	}

	public String getFilename() {
		return fileSpec;
	}

	public String getClassName() {
		return className;
	}

	@Override
	protected boolean isHit(LocatableEvent event) {
		Location location = event.location();
		try {
			// Only a breakpoint event at this line and in this file passes on to the shared checks
			// in super.isHit; missing source information counts as no hit.
			return event instanceof BreakpointEvent && location.lineNumber() == lineNr && fileSpec.equals(location.sourcePath().replace('\\', '/'))
					&& super.isHit(event);
		} catch (AbsentInformationException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return "breakpoint at line " + lineNr + " in " + fileSpec;
	}

}
