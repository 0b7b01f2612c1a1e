package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * Represents a breakpoint within a method.
 */
public interface MethodBreakpointSpecification extends BreakpointSpecification {

    /**
     * Returns the method signature identifying the method.
     *
     * @return the method signature identifying the method.
     */
    public String getMethod();

}
