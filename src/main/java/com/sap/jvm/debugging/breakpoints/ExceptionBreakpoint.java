/*
 * Exception breakpoint that exposes its spec and its caught, uncaught and subtype flags.
 */
package com.sap.jvm.debugging.breakpoints;

public interface ExceptionBreakpoint extends Breakpoint {

    String getExceptionSpec();

    boolean isCaught();

    boolean isUncaught();

    boolean breaksAtSubtypes();

}
