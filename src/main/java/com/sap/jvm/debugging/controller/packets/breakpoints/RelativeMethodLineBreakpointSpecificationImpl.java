/*
 * Describes a line breakpoint given as a method name and a line number joined by ":+", such as
 * "run:+3". Both constructors take the name from the base class and split it once into method and
 * line, so the parsed fields always agree with getName. Serialization adds nothing beyond the base
 * mandatory and optional parts. createBreakpointImpl hands the parsed values to the Debugger.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RelativeMethodLineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements RelativeMethodLineBreakpointSpecification {
	private final String method;
	private final int lineNumber;

	public static RelativeMethodLineBreakpointSpecificationImpl read(DataInputStream in) throws IOException {
		return new RelativeMethodLineBreakpointSpecificationImpl(in);
	}

	public RelativeMethodLineBreakpointSpecificationImpl(String name) {
		super(name);
		method     = parseMethod(getName());
		lineNumber = parseLineNumber(getName());
	}

	private RelativeMethodLineBreakpointSpecificationImpl(DataInputStream in) throws IOException {
		super(in);
		readOptional(in);
		// Parsing runs after readOptional, so a malformed name read from the stream fails here
		// with IllegalArgumentException.
		method     = parseMethod(getName());
		lineNumber = parseLineNumber(getName());
	}

	public void write(DataOutputStream out) throws IOException {
		writeMandatory(out);
		writeOptional(out);
	}

	public BreakpointType getType() {
		return BreakpointType.RELATIVE_METHOD_LINE;
	}

	public String getMethod() {
		return method;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public int hashCode() {
		// Combines the same values that equals compares, so equal specifications get equal hashes.
		return super.hashCode() ^ lineNumber ^ method.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		RelativeMethodLineBreakpointSpecificationImpl other = (RelativeMethodLineBreakpointSpecificationImpl) obj;
		return lineNumber == other.lineNumber &&
		       method.equals(other.method);
	}

	@Override
	protected Breakpoint createBreakpointImpl(Debugger debugger) {
		return debugger.createMethodLineBreakpoint(method, lineNumber, true);
	}

	private final static String parseMethod(String name) {
		// Splits at the first ":+" and rejects a name that has no marker or nothing after it. For
		// "run:+3" the index is 3, which gives the method "run".
		int index = name.indexOf(":+");
		if (index < 0 || index == name.length() - 2) {
			throw new IllegalArgumentException("Illegal format: " + name);
		}
		return name.substring(0, index);
	}

	private final static int parseLineNumber(String name) {
		int index = name.indexOf(":+");
		if (index < 0 || index == name.length() - 2) {
			throw new IllegalArgumentException("Illegal format: " + name);
		}
		// For "run:+3" this parses "3". A non-numeric rest such as "run:+x" throws
		// NumberFormatException.
		return Integer.parseInt(name.substring(index + 2));
	}
}
