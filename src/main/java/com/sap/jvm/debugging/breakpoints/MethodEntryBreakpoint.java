/*
 * Method breakpoint with no members beyond those of MethodBreakpoint and Breakpoint.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodEntryBreakpoint extends MethodBreakpoint {
}
