package com.sap.jvm.debugging.controller.packets.breakpoints;

/**
 * Represents a breakpoint that stops on a precise byte code index in a method.
 */
public interface MethodBciBreakpointSpecification extends MethodBreakpointSpecification {

    /**
     * Returns the byte code index.
     *
     * @return the byte code index
     */
    public int getByteCodeIndex();

}
