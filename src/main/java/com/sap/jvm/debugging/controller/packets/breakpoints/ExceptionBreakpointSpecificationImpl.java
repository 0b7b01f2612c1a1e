/*
 * Exception breakpoint specification that holds three notification flags, all true by default,
 * alongside the name, which is the exception's type name. Its setters never change the receiver;
 * each returns a modified clone. The flags take part in binary stream I/O, printing, equality and
 * hashing, and are passed to the debugger when a breakpoint is created.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Represents an exception breakpoint.
 */
public final class ExceptionBreakpointSpecificationImpl extends
        AbstractBreakpointSpecification implements
        ExceptionBreakpointSpecification {

    private boolean notifyCaught = true;

    private boolean notifyUncaught = true;

    private boolean exceptionSubtypes = true;

    public static ExceptionBreakpointSpecificationImpl read(
            final DataInputStream in) throws IOException {
        return new ExceptionBreakpointSpecificationImpl(in);
    }

    public ExceptionBreakpointSpecificationImpl(final String name) {
        super(name);
    }

    /**
     * Reads fields in the order write emits them: the superclass's mandatory part, then the flags
     * caught, uncaught and subtypes, then the optional part. Changing either side alone breaks the
     * stream format.
     */
    private ExceptionBreakpointSpecificationImpl(final DataInputStream in)
            throws IOException {
        super(in);
        notifyCaught = in.readBoolean();
        notifyUncaught = in.readBoolean();
        exceptionSubtypes = in.readBoolean();
        readOptional(in);
    }

    public void write(final DataOutputStream out) throws IOException {
        writeMandatory(out);
        out.writeBoolean(notifyCaught);
        out.writeBoolean(notifyUncaught);
        out.writeBoolean(exceptionSubtypes);
        writeOptional(out);
    }

    @Override
    public void print(final PrintStream stream) {
        super.print(stream);
        stream.println("        Caught exceptions         : "
                + (notifyCaught ? "yes" : "no"));
        stream.println("        Uncaught exceptions       : "
                + (notifyUncaught ? "yes" : "no"));
        stream.println("        Exception subtypes        : "
                + (exceptionSubtypes ? "yes" : "no"));
    }

    /** {@inheritDoc} */
    public BreakpointType getType() {
        return BreakpointType.EXCEPTION;
    }

    /** {@inheritDoc} */
    public boolean isNotifyOnCaught() {
        return notifyCaught;
    }

    /** {@inheritDoc} */
    public ExceptionBreakpointSpecification setNotifyOnCaught(
            final boolean notifyOnCaught) {
        // Copy-on-write: the receiver keeps its old value, so callers such as BreakpointParser
        // must continue with the returned instance.
        final ExceptionBreakpointSpecificationImpl clone = safeClone();
        clone.notifyCaught = notifyOnCaught;
        return clone;
    }

    /** {@inheritDoc} */
    public boolean isNotifyOnUncaught() {
        return notifyUncaught;
    }

    /** {@inheritDoc} */
    public ExceptionBreakpointSpecification setNotifyOnUncaught(
            final boolean notifyOnUncaught) {
        final ExceptionBreakpointSpecificationImpl clone = safeClone();
        clone.notifyUncaught = notifyOnUncaught;
        return clone;
    }

    /** {@inheritDoc} */
    public boolean isNotifyOnSubtypes() {
        return exceptionSubtypes;
    }

    /** {@inheritDoc} */
    public ExceptionBreakpointSpecification setNotifyOnSubtypes(
            final boolean notifyOnSubtypes) {
        final ExceptionBreakpointSpecificationImpl clone = safeClone();
        clone.exceptionSubtypes = notifyOnSubtypes;
        return clone;
    }

    /** {@inheritDoc} */
    public String getExceptionName() {
        return this.getName();
    }

    @Override
    public int hashCode() {
        // Each flag contributes a distinct bit only when false, so with all three false the result
        // is the super hash XOR 7, and specifications that differ only in their flags usually hash
        // differently.
        return super.hashCode() ^ (exceptionSubtypes ? 0 : 1)
                ^ (notifyCaught ? 0 : 2) ^ (notifyUncaught ? 0 : 4);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast requires super.equals to have rejected objects of any other class before this
        // point.
        final ExceptionBreakpointSpecificationImpl other = (ExceptionBreakpointSpecificationImpl) obj;
        return exceptionSubtypes == other.exceptionSubtypes
                && notifyCaught == other.notifyCaught
                && notifyUncaught == other.notifyUncaught;
    }

    @Override
    public boolean equalNonDefaultAttributes(
            final BreakpointSpecification other) {
        if (!super.equalNonDefaultAttributes(other)) {
            return false;
        }

        // Same cast precondition as equals; the three flags are always compared here, even when
        // they hold their default values.
        final ExceptionBreakpointSpecificationImpl exBp = (ExceptionBreakpointSpecificationImpl) other;
        return exceptionSubtypes == exBp.exceptionSubtypes
                && notifyCaught == exBp.notifyCaught
                && notifyUncaught == exBp.notifyUncaught;
    }

    @Override
    protected Breakpoint createBreakpointImpl(final Debugger debugger) {
        return debugger.createExceptionBreakpoint(getExceptionName(),
                notifyCaught, notifyUncaught, exceptionSubtypes);
    }

    /**
     * clone declares the checked CloneNotSupportedException; it is rethrown unchecked so the
     * setters need no throws clause.
     */
    private ExceptionBreakpointSpecificationImpl safeClone() {
        try {
            return (ExceptionBreakpointSpecificationImpl) this.clone();
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
