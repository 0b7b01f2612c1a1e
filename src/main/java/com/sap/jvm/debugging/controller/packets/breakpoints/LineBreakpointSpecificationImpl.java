/*
 * Line breakpoint specification whose name encodes file, line and an optional class as
 * file:line[:class]. Both constructors parse these values from the name once the superclass has
 * set it, so a malformed name makes construction fail. The stream form is only the superclass's
 * mandatory and optional parts. The parsed values drive equality, hashing and breakpoint creation.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a breakpoint that stops on a line of code.
 */
public final class LineBreakpointSpecificationImpl extends
        AbstractBreakpointSpecification implements
        LineBreakpointSpecification {

    private final String file;

    private final int lineNumber;

    private final String className;

    public static LineBreakpointSpecificationImpl read(
            final DataInputStream in) throws IOException {
        return new LineBreakpointSpecificationImpl(in);
    }

    public LineBreakpointSpecificationImpl(final String name) {
        super(name);
        this.file = parseFile(getName());
        this.lineNumber = parseLineNumber(getName());
        this.className = parseClassName(getName());
    }

    /**
     * readOptional runs before the name is parsed, matching the order write uses; the parsed
     * fields are never written themselves.
     */
    private LineBreakpointSpecificationImpl(final DataInputStream in)
            throws IOException {
        super(in);
        readOptional(in);
        this.file = parseFile(getName());
        this.lineNumber = parseLineNumber(getName());
        this.className = parseClassName(getName());
    }

    public void write(final DataOutputStream out) throws IOException {
        writeMandatory(out);
        writeOptional(out);
    }

    /** {@inheritDoc} */
    public BreakpointType getType() {
        return BreakpointType.LINE;
    }

    /** {@inheritDoc} */
    public String getFileName() {
        return file;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    /** {@inheritDoc} */
    public String getClassName() {
        return className;
    }

    @Override
    public int hashCode() {
        // className may be null and then contributes 0; file is never null because it is a
        // substring of the name.
        return super.hashCode() ^ file.hashCode() ^ lineNumber
                ^ (className == null ? 0 : className.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        final LineBreakpointSpecificationImpl other = (LineBreakpointSpecificationImpl) obj;
        if (className == null) {
            if (other.className != null) {
                return false;
            }
        } else if (!className.equals(other.className)) {
            return false;
        }
        return file.equals(other.file) && lineNumber == other.lineNumber;
    }

    @Override
    protected Breakpoint createBreakpointImpl(final Debugger debugger) {
        return debugger.createLineBreakpoint(file, lineNumber, className);
    }

    /**
     * Returns the text before the first colon and rejects a name with no colon or one ending in
     * its first colon, so Foo.java: throws.
     */
    private static String parseFile(final String name) {
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) {
            throw new IllegalArgumentException("Illegal format: " + name);
        }

        return name.substring(0, index);
    }

    /**
     * Takes the text between the first colon and an optional second one, so Foo.java:42:pkg.Foo
     * and Foo.java:42 both give 42; non-numeric text throws NumberFormatException.
     */
    private static int parseLineNumber(final String name) {
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) {
            throw new IllegalArgumentException("Illegal format: " + name);
        }

        String remainder = name.substring(index + 1);
        index = remainder.indexOf(':');
        if (index >= 0) {
            remainder = remainder.substring(0, index);
        }
        return Integer.parseInt(remainder);
    }

    /**
     * Returns everything after the second colon, or null when there is none; Foo.java:42:pkg.Foo
     * gives pkg.Foo, and any further colons stay in the result.
     */
    private static String parseClassName(final String name) {
        int index = name.indexOf(':');
        if (index < 0 || index == name.length() - 1) {
            throw new IllegalArgumentException("Illegal format: " + name);
        }

        String remainder = name.substring(index + 1);
        index = remainder.indexOf(':');
        String clazz = null;
        if (index >= 0) {
            clazz = remainder.substring(index + 1);
        }

        return clazz;
    }

}
