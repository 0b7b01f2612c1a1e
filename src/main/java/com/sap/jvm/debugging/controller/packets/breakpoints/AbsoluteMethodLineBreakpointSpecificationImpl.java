package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * @see AbsoluteMethodLineBreakpointSpecification
 */
public final class AbsoluteMethodLineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements AbsoluteMethodLineBreakpointSpecification {
	
	private final String method;
	private final int lineNumber;
	
	/**
	 * Creates an instance by reading its representation from 
	 * the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @return a newly created instance
	 * @throws IOException
	 */
	public static AbsoluteMethodLineBreakpointSpecificationImpl read(final DataInputStream in) throws IOException {
		return new AbsoluteMethodLineBreakpointSpecificationImpl(in);
	}

	/**
	 * Creates an instance with the specified breakpoint name.
	 * 
	 * @param name the breakpoint name
	 */
	public AbsoluteMethodLineBreakpointSpecificationImpl(final String name) {
		super(name);
		this.method = parseMethod(this.getName());
		this.lineNumber = parseLineNumber(this.getName());
	}
	
	/**
	 * Creates an instance by reading its representation from 
	 * the specified data input stream.
	 * 
	 * @param in the data input stream
	 * @throws IOException
	 */
	private AbsoluteMethodLineBreakpointSpecificationImpl(final DataInputStream in) throws IOException {
		super(in);
		// The optional block follows the mandatory block read by super(in), matching write():
		// mandatory first, then optional.
		this.readOptional(in);
		// Method and line are not sent separately; they are rebuilt from the name. A malformed
		// name therefore fails with IllegalArgumentException, not IOException.
		this.method = parseMethod(this.getName());
		this.lineNumber = parseLineNumber(this.getName());
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void write(final DataOutputStream out) throws IOException {
		this.writeMandatory(out);
		this.writeOptional(out);
	}

    /**
     * {@inheritDoc}
     */
	public BreakpointType getType() {
		return BreakpointType.ABSOLUTE_METHOD_LINE;
	}
	
    /**
     * {@inheritDoc}
     */
	public String getMethod() {
		return this.method;
	}
	
    /**
     * {@inheritDoc}
     */
	public int getLineNumber() {
		return this.lineNumber;
	}

	// -- hashCode() and equals(Object) methods --------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
	    return super.hashCode() ^ this.lineNumber ^ this.method.hashCode();
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public boolean equals(Object obj) {
		if(!super.equals(obj)) {
			return false;
		}
		// The cast cannot fail, because super.equals has already required the exact class.
		AbsoluteMethodLineBreakpointSpecificationImpl other = (AbsoluteMethodLineBreakpointSpecificationImpl) obj;
		return this.lineNumber == other.lineNumber &&
		       this.method.equals(other.method);
	}

	// -- Helper methods -------------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	@Override 
	protected Breakpoint createBreakpointImpl(final Debugger debugger) {
		return debugger.createMethodLineBreakpoint(this.method, this.lineNumber, false);
	}

	private final static String parseMethod(final String name) {
		int index = name.indexOf(':');
		// Rejects a missing colon and a trailing colon. A leading colon is accepted and yields an
		// empty method.
		if(index < 0 || index == name.length() - 1) {
			throw new IllegalArgumentException("Illegal format: " + name);
		}
		return name.substring(0,index);
	}
	
	private final static int parseLineNumber(final String name) {
		int index = name.indexOf(':');
		if(index < 0 || index == name.length() - 1) {
			throw new IllegalArgumentException("Illegal format: " + name);
		}
		// A non-numeric or out-of-range line throws NumberFormatException, which is an
		// IllegalArgumentException.
		return Integer.parseInt(name.substring(index + 1));
	}
}
