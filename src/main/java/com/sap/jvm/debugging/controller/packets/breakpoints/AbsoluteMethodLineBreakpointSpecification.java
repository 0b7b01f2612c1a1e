package com.sap.jvm.debugging.controller.packets.breakpoints;

/**
 * A <em>absolute method line breakpoint</em> is defined as a line breakpoint within
 * a given method. In contrast to a <em>relative method line breakpoint</em>,
 * the line number is defined with respect to the start of file.
 */
public interface AbsoluteMethodLineBreakpointSpecification extends MethodBreakpointSpecification {
	/**
	 * Returns the line number of this breakpoint. Only instructions will be considered
	 * that have an associated line number that equals the number returned by this method.
	 * 
	 * @return the line number
	 */
	int getLineNumber();
}
