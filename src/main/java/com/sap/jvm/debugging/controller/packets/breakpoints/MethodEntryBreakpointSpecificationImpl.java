/*
 * Method entry breakpoint specification whose name is itself the method; getMethod returns it, and
 * it goes to the debugger unchanged. It adds no fields. Its stream form is only the superclass's
 * mandatory and optional parts, read back in the order write emits them, and equality and hashing
 * are left to the superclass.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A breakpoint on method entry.
 */
public final class MethodEntryBreakpointSpecificationImpl extends
        AbstractBreakpointSpecification implements
        MethodEntryBreakpointSpecification {

    public static MethodEntryBreakpointSpecificationImpl read(
            final DataInputStream in) throws IOException {
        return new MethodEntryBreakpointSpecificationImpl(in);
    }

    public MethodEntryBreakpointSpecificationImpl(final String name) {
        super(name);
    }

    /**
     * The optional part follows the mandatory part that the superclass constructor has already
     * consumed, matching write.
     */
    private MethodEntryBreakpointSpecificationImpl(final DataInputStream in)
            throws IOException {
        super(in);
        readOptional(in);
    }

    public void write(final DataOutputStream out) throws IOException {
        writeMandatory(out);
        writeOptional(out);
    }

    /** {@inheritDoc} */
    public BreakpointType getType() {
        return BreakpointType.METHOD_ENTRY;
    }

    /** {@inheritDoc} */
    public String getMethod() {
        return this.getName();
    }

    @Override
    protected Breakpoint createBreakpointImpl(final Debugger debugger) {
        return debugger.createMethodEntryBreakpoint(getMethod());
    }

}
