/*
 * Describes a breakpoint on the exception type given by the name, with three flags, all true by
 * default: stop on caught exceptions, on uncaught ones, and on subtypes. The flags are written
 * between the common mandatory and optional sections, and the private stream constructor, reached
 * through the static read method, reads them back in that order. Each setter assigns its flag on
 * the object clone() returns and returns that object. The flags also feed printing, equality and
 * the debugger call that creates the breakpoint.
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

public final class ExceptionBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements
    ExceptionBreakpointSpecification {
  private boolean notifyCaught = true;
  private boolean notifyUncaught = true;
  private boolean exceptionSubtypes = true;

  public static ExceptionBreakpointSpecificationImpl read(final DataInputStream in) throws IOException {
    return new ExceptionBreakpointSpecificationImpl(in);
  }

  public ExceptionBreakpointSpecificationImpl(String name) {
    super(name);
  }

  /**
   * Fields are read in exactly the order write emits them: mandatory part, the three flags, then
   * the optional part; a change in one place needs the same change in the other.
   */
  private ExceptionBreakpointSpecificationImpl(final DataInputStream in) throws IOException {
    super(in);
    notifyCaught = in.readBoolean();
    notifyUncaught = in.readBoolean();
    exceptionSubtypes = in.readBoolean();
    readOptional(in);
  }

  @Override
  public void write(final DataOutputStream out) throws IOException {
    writeMandatory(out);
    out.writeBoolean(notifyCaught);
    out.writeBoolean(notifyUncaught);
    out.writeBoolean(exceptionSubtypes);
    writeOptional(out);
  }

  @Override
  public void print(PrintStream stream) {
    super.print(stream);
    stream.println("        Caught exceptions         : " + (notifyCaught ? "yes" : "no"));
    stream.println("        Uncaught exceptions       : " + (notifyUncaught ? "yes" : "no"));
    stream.println("        Exception subtypes        : " + (exceptionSubtypes ? "yes" : "no"));
  }

  @Override
  public BreakpointType getType() {
    return BreakpointType.EXCEPTION;
  }

  @Override
  public boolean isNotifyOnCaught() {
    return notifyCaught;
  }

  @Override
  public ExceptionBreakpointSpecification setNotifyOnCaught(boolean notifyOnCaught) {
    // This object keeps its old value, so callers must use the returned object, as
    // BreakpointParser does.
    final ExceptionBreakpointSpecificationImpl clone = safeClone();
    clone.notifyCaught = notifyOnCaught;
    return clone;
  }

  @Override
  public boolean isNotifyOnUncaught() {
    return notifyUncaught;
  }

  @Override
  public ExceptionBreakpointSpecification setNotifyOnUncaught(boolean notifyOnUncaught) {
    ExceptionBreakpointSpecificationImpl clone = safeClone();
    clone.notifyUncaught = notifyOnUncaught;
    return clone;
  }

  @Override
  public boolean isNotifyOnSubtypes() {
    return exceptionSubtypes;
  }

  @Override
  public ExceptionBreakpointSpecification setNotifyOnSubtypes(boolean notifyOnSubtypes) {
    ExceptionBreakpointSpecificationImpl clone = safeClone();
    clone.exceptionSubtypes = notifyOnSubtypes;
    return clone;
  }

  @Override
  public String getExceptionName() {
    return getName();
  }

  @Override
  public int hashCode() {
    // Each false flag flips its own bit, 1, 2 or 4, so different flag combinations hash apart;
    // only notifyCaught false gives super.hashCode() ^ 2.
    return super.hashCode() ^ (exceptionSubtypes ? 0 : 1) ^ (notifyCaught ? 0 : 2) ^ (notifyUncaught ? 0 : 4);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    ExceptionBreakpointSpecificationImpl other = (ExceptionBreakpointSpecificationImpl) obj;
    return (exceptionSubtypes == other.exceptionSubtypes) && (notifyCaught == other.notifyCaught)
        && (notifyUncaught == other.notifyUncaught);
  }

  @Override
  public boolean equalNonDefaultAttributes(final BreakpointSpecification other) {
    if (!super.equalNonDefaultAttributes(other)) {
      return false;
    }
    final ExceptionBreakpointSpecificationImpl exBp = (ExceptionBreakpointSpecificationImpl) other;
    // All three flags are compared here even when they hold their default value true.
    return (exceptionSubtypes == exBp.exceptionSubtypes) && (notifyCaught == exBp.notifyCaught)
        && (notifyUncaught == exBp.notifyUncaught);
  }

  @Override
  protected Breakpoint createBreakpointImpl(Debugger debugger) {
    // The exception name is simply the name given at construction.
    return debugger.createExceptionBreakpoint(getExceptionName(), notifyCaught, notifyUncaught, exceptionSubtypes);
  }

  private ExceptionBreakpointSpecificationImpl safeClone() {
    try {
      return (ExceptionBreakpointSpecificationImpl) clone();
    } catch (CloneNotSupportedException e) {
      // A failed clone becomes an unchecked exception, so the setters need not declare it.
      throw new RuntimeException(e);
    }
  }
}
