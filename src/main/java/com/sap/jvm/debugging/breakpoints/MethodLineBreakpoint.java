/*
 * Method breakpoint that adds a line number and a flag for whether that line is relative.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodLineBreakpoint extends MethodBreakpoint {

    int lineNr();
    
    boolean isRelative();

}
