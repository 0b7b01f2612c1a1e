/*
 * Base for breakpoints identified by a method specifier string, which this type exposes.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodBreakpoint extends Breakpoint {

    String getMethodSpec();

}
