/*
 * Describes a breakpoint on a line of a named class, given as a name such as "com.x.Foo:42". Both
 * constructors split the name from the base class at its first colon into a class name and a line
 * number, so a bad name fails at construction. Serialization adds nothing to the base mandatory
 * and optional parts. createBreakpointImpl passes the parsed values to the Debugger.
 */
package com.sap.jvm.debugging.controller.packets.breakpoints;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypeLineBreakpointSpecificationImpl extends AbstractBreakpointSpecification implements TypeLineBreakpointSpecification
{
  private final String className;
  private final int lineNumber;

  public static TypeLineBreakpointSpecificationImpl read(DataInputStream in) throws IOException
  {
    return new TypeLineBreakpointSpecificationImpl(in);
  }

  public TypeLineBreakpointSpecificationImpl(String name)
  {
    super(name);
    className = parseClassName(getName());
    lineNumber = parseLineNumber(getName());
  }

  private TypeLineBreakpointSpecificationImpl(DataInputStream in) throws IOException
  {
    super(in);
    // Reads the optional part at the position where write emits it, before the name is parsed.
    readOptional(in);
    className = parseClassName(getName());
    lineNumber = parseLineNumber(getName());
  }

  public void write(DataOutputStream out) throws IOException
  {
    writeMandatory(out);
    writeOptional(out);
  }

  public BreakpointType getType()
  {
    return BreakpointType.TYPE_LINE;
  }

  public String getClassName()
  {
    return className ;
  }

  public int getLineNumber()
  {
    return lineNumber;
  }

  @Override
  public int hashCode()
  {
    return super.hashCode() ^ className.hashCode() ^ lineNumber;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    TypeLineBreakpointSpecificationImpl other;
    other = (TypeLineBreakpointSpecificationImpl) obj;
    return className.equals(other.className) && lineNumber == other.lineNumber;
  }

  @Override
  protected Breakpoint createBreakpointImpl(Debugger debugger)
  {
    // The Debugger call takes the line number before the class name.
    return debugger.createTypeLineBreakpoint(lineNumber, className);
  }

  private final static String parseClassName(String name)
  {
    int index;

    // Splits at the first colon, so "com.x.Foo:42" gives "com.x.Foo". A missing colon or a colon
    // at the end is rejected.
    index = name.indexOf(':');
    if (index < 0 || index == name.length() - 1)
    {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    return name.substring(0, index);
  }

  private final static int parseLineNumber(String name)
  {
    int index;

    index = name.indexOf(':');
    if (index < 0 || index == name.length() - 1)
    {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    // Parses everything after the first colon, so "Foo:4a" throws NumberFormatException.
    return Integer.parseInt(name.substring(index + 1));
  }
}
