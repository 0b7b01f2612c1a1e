/*
 * Describes a line breakpoint whose name has the form file:line or file:line:class, for example
 * Foo.java:42:pkg.Foo. Both constructors parse the three parts from the name into final fields.
 * Only the common mandatory and optional sections go to the stream, and the parts are rebuilt from
 * the name after reading. The parts drive equality, hashing and the debugger call that creates the
 * breakpoint.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements
    LineBreakpointSpecification {
  private final String file;
  private final int lineNumber;
  private final String className;

  public static LineBreakpointSpecificationImpl read(final DataInputStream in) throws IOException {
    return new LineBreakpointSpecificationImpl(in);
  }

  public LineBreakpointSpecificationImpl(String name) {
    super(name);
    file = parseFile(getName());
    lineNumber = parseLineNumber(getName());
    className = parseClassName(getName());
  }

  private LineBreakpointSpecificationImpl(final DataInputStream in) throws IOException {
    super(in);
    // readOptional comes before parsing, mirroring write, where the optional section follows the
    // mandatory one.
    readOptional(in);
    file = parseFile(getName());
    lineNumber = parseLineNumber(getName());
    className = parseClassName(getName());
  }

  @Override
  public void write(final DataOutputStream out) throws IOException {
    writeMandatory(out);
    writeOptional(out);
  }

  @Override
  public BreakpointType getType() {
    return BreakpointType.LINE;
  }

  @Override
  public String getFileName() {
    return file;
  }

  @Override
  public int getLineNumber() {
    return lineNumber;
  }

  @Override
  public String getClassName() {
    return className;
  }

  @Override
  public int hashCode() {
    // A missing class name contributes 0 to the hash, matching equals, which treats two null class
    // names as equal.
    return super.hashCode() ^ file.hashCode() ^ lineNumber ^ ((className == null) ? 0 : className.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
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
    return file.equals(other.file) && (lineNumber == other.lineNumber);
  }

  @Override
  protected Breakpoint createBreakpointImpl(Debugger debugger) {
    return debugger.createLineBreakpoint(file, lineNumber, className);
  }

  private static String parseFile(final String name) {
    int index = name.indexOf(':');
    // The name needs a colon that is not its last character, so Foo.java and Foo.java: are
    // rejected.
    if (index < 0 || index == name.length() - 1) {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    return name.substring(0, index);
  }

  private static int parseLineNumber(final String name) {
    int index = name.indexOf(':');
    if (index < 0 || index == name.length() - 1) {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    String remainder = name.substring(index + 1);
    // Only the text between the first and any second colon is the line: Foo.java:42:pkg.Foo gives
    // 42, and non-digits raise NumberFormatException.
    index = remainder.indexOf(':');
    if (index >= 0) {
      remainder = remainder.substring(0, index);
    }
    return Integer.parseInt(remainder);
  }

  private static String parseClassName(final String name) {
    int index = name.indexOf(':');
    if (index < 0 || index == name.length() - 1) {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    final String remainder = name.substring(index + 1);
    index = remainder.indexOf(':');
    String clazz = null;
    if (index >= 0) {
      // The class name is everything after the second colon, further colons included, and is null
      // when there is no second colon; Foo.java:42: gives an empty class name.
      clazz = remainder.substring(index + 1);
    }
    return clazz;
  }
}
