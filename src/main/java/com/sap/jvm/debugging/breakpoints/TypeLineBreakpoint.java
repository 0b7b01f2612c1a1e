package com.sap.jvm.debugging.breakpoints;

/**
 * Matched by class name pattern instead of filename.
 */
public interface TypeLineBreakpoint extends Breakpoint {

    int lineNr();

    /**
     * The class name pattern for which this breakpoint will be hit.
     */
    String getClassName();

}
