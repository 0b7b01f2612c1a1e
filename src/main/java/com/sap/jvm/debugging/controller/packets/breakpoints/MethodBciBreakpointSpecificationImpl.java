/*
 * Breakpoint specification for a byte code index within a method, with the name in the form
 * method:index. The constructors split the name at its first colon into the method text and the
 * index, and fail on a malformed name. Equality, hashing and breakpoint creation use both parts.
 * The stream form carries only the superclass's mandatory and optional parts.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a breakpoint that stops on a byte code index within a method.
 */
public final class MethodBciBreakpointSpecificationImpl extends
        AbstractBreakpointSpecification implements
        MethodBciBreakpointSpecification {

    private final String method;

    private final int codeIndex;

    public static MethodBciBreakpointSpecificationImpl read(
            final DataInputStream in) throws IOException {
        return new MethodBciBreakpointSpecificationImpl(in);
    }

    public MethodBciBreakpointSpecificationImpl(final String name) {
        super(name);
        this.method = parseMethod(getName());
        this.codeIndex = parseBci(getName());
    }

    /**
     * readOptional runs before the name is parsed, mirroring the order write uses.
     */
    private MethodBciBreakpointSpecificationImpl(final DataInputStream in)
            throws IOException {
        super(in);
        readOptional(in);
        this.method = parseMethod(getName());
        this.codeIndex = parseBci(getName());
    }

    public void write(final DataOutputStream out) throws IOException {
        writeMandatory(out);
        writeOptional(out);
    }

    /** {@inheritDoc} */
    public BreakpointType getType() {
        return BreakpointType.METHOD_BYTE_CODE_INDEX;
    }

    /** {@inheritDoc} */
    public String getMethod() {
        return method;
    }

    /** {@inheritDoc} */
    public int getByteCodeIndex() {
        return codeIndex;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ codeIndex ^ method.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        final MethodBciBreakpointSpecificationImpl other = (MethodBciBreakpointSpecificationImpl) obj;

        return codeIndex == other.codeIndex && method.equals(other.method);
    }

    @Override
    protected Breakpoint createBreakpointImpl(final Debugger debugger) {
        return debugger.createMethodBciBreakpoint(method, codeIndex);
    }

    /**
     * Text before the first colon, so run:7 gives run; a name starting with a colon yields an
     * empty method text.
     */
    private static String parseMethod(final String name) {
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) {
            throw new IllegalArgumentException("Illegal format: " + name);
        }

        return name.substring(0, index);
    }

    /**
     * Everything after the first colon must parse as an int, so run:7 gives 7, while run:7:x
     * throws NumberFormatException.
     */
    private static int parseBci(final String name) {
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) {
            throw new IllegalArgumentException("Illegal format: " + name);
        }

        return Integer.parseInt(name.substring(index + 1));
    }

}
