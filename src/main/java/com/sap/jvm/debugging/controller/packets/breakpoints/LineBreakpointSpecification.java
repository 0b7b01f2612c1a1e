package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.presentation.BreakpointSpecification;

/**
 * Represents a breakpoint that stops on a line of code.
 */
public interface LineBreakpointSpecification extends BreakpointSpecification {

    /**
     * Returns the name of the file being set/queried
     *
     * @return file name
     */
    public String getFileName();

    /**
     * Returns the current line number.
     *
     * @return the current line number
     */
    public int getLineNumber();

    /**
     * Returns the full qualified name of the class within which this breakpoint
     * is located.
     *
     * @return the full qualified name of the class within which this breakpoint
     *         is located.
     */
    public String getClassName();

}
