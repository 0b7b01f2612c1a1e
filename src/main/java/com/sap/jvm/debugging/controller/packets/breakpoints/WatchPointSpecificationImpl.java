/*
 * Describes a field watch point given as "class.field", split at the last dot into class and field
 * names. It also holds two flags for notification on access and on modification, both true unless
 * set otherwise. The flags are serialized between the base mandatory and optional parts. The
 * setters return a modified copy, so the names can stay final. equals, hashCode,
 * equalNonDefaultAttributes and createBreakpointImpl all take both flags into account.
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

public final class WatchPointSpecificationImpl extends AbstractBreakpointSpecification implements WatchPointSpecification
{
  private final String className;
  private final String fieldName;
  /**
   * These defaults apply to the name constructor. The stream constructor overwrites them after the
   * base constructor returns.
   */
  private boolean notifyAccess = true;
  private boolean notifyModification = true;

  public static WatchPointSpecificationImpl read(DataInputStream in) throws IOException
  {
    return new WatchPointSpecificationImpl(in);
  }

  public WatchPointSpecificationImpl(String name)
  {
    super(name);
    className = parseClassName(getName());
    fieldName = parseFieldName(getName());
  }

  private WatchPointSpecificationImpl(DataInputStream in) throws IOException
  {
    super(in);
    // The flags must be read before readOptional, mirroring write, where they sit between the
    // mandatory and optional parts.
    notifyAccess = in.readBoolean();
    notifyModification = in.readBoolean();
    readOptional(in);
    className = parseClassName(getName());
    fieldName = parseFieldName(getName());
  }

  public void write(DataOutputStream out) throws IOException
  {
    writeMandatory(out);
    out.writeBoolean(notifyAccess);
    out.writeBoolean(notifyModification);
    writeOptional(out);
  }

  @Override
  public void print(PrintStream stream)
  {
    super.print(stream);
    stream.println("        Watch field access        : " + (notifyAccess ? "yes" : "no"));
    stream.println("        Watch field modification  : " + (notifyModification ? "yes" : "no"));
  }

  public BreakpointType getType()
  {
    return BreakpointType.WATCH_POINT;
  }

  public boolean isNotifyOnAccess()
  {
    return notifyAccess;
  }

  public WatchPointSpecification setNotifyOnAccess(boolean notifyOnAccess)
  {
    WatchPointSpecificationImpl clone;

    // The flag is set on the copy, so callers must use the returned specification.
    clone = safeClone();
    clone.notifyAccess = notifyOnAccess;
    return clone;
  }

  public boolean isNotifyOnModification()
  {
    return notifyModification;
  }

  public WatchPointSpecification setNotifyOnModification(boolean notifyOnModification)
  {
    WatchPointSpecificationImpl clone;

    clone = safeClone();
    clone.notifyModification = notifyOnModification;
    return clone;
  }

  public String getClassName()
  {
    return className;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  @Override
  public int hashCode()
  {
    // The flag terms use distinct bits, so the four flag combinations contribute 0, 1, 2 or 3.
    // With both flags false the result is 1 ^ 2 = 3.
    return super.hashCode() ^ className.hashCode() ^ fieldName.hashCode() ^ (notifyAccess ? 0 : 1)
        ^ (notifyModification ? 0 : 2);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    WatchPointSpecificationImpl other;
    other = (WatchPointSpecificationImpl) obj;
    return className.equals(other.className) && fieldName.equals(other.fieldName) && notifyAccess == other.notifyAccess && notifyModification == other.notifyModification;
  }

  @Override
  public boolean equalNonDefaultAttributes(BreakpointSpecification other)
  {
    // Extends the base comparison with both notification flags. The cast requires other to be of
    // this class.
    if (!super.equalNonDefaultAttributes(other))
    {
      return false;
    }
    WatchPointSpecificationImpl wp = (WatchPointSpecificationImpl) other;
    return notifyAccess == wp.notifyAccess && notifyModification == wp.notifyModification;
  }

  @Override
  protected Breakpoint createBreakpointImpl(Debugger debugger)
  {
    return debugger.createWatchPoint(className, fieldName, notifyAccess, notifyModification);
  }

  private WatchPointSpecificationImpl safeClone()
  {
    try
    {
      return (WatchPointSpecificationImpl) clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // A CloneNotSupportedException is wrapped, so the setters need not declare it.
      throw new RuntimeException(ex);
    }
  }

  private final static String parseClassName(String name)
  {
    int index;

    // Uses the last dot because class names contain dots: "com.x.Foo.count" gives class
    // "com.x.Foo" and field "count". A name with no dot or a trailing dot is rejected.
    index = name.lastIndexOf('.');
    if (index < 0 || index == name.length() - 1)
    {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    return name.substring(0, index);
  }

  private final static String parseFieldName(String name)
  {
    int index;

    index = name.lastIndexOf('.');
    if (index < 0 || index == name.length() - 1)
    {
      throw new IllegalArgumentException("Illegal format: " + name);
    }
    return name.substring(index + 1);
  }
}
