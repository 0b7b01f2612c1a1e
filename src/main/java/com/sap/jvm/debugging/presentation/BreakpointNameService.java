/*
 * Looks up the name and type under which a backend breakpoint is registered.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.breakpoints.Breakpoint;

public interface BreakpointNameService {
    public BreakpointNameWithType getName(Breakpoint breakpoint);
}
