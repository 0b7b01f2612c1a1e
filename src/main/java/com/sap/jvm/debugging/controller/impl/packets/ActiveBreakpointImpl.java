/*
 * An immutable record of one breakpoint for a thread list, holding its name, type and the text of
 * the breakpoint's toString(). It is serialized as the name (UTF), the type record and the text
 * (UTF), and read back in that order.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class ActiveBreakpointImpl implements ThreadListPacket.ActiveBreakpoint {
  /**
   * The fields are assigned first and then checked, so any null name, type or toString() text
   * throws NullPointerException; a null breakpoint already fails at the toString() call.
   */
  public ActiveBreakpointImpl(Breakpoint breakpoint, String name, BreakpointType type) {
    this.name = name;
    this.type = type;
    text = breakpoint.toString();
    if (name==null || type==null || text==null) {
      throw new NullPointerException();
    }
  }

  /**
   * The field order must match write exactly: name, type, then text.
   */
  public ActiveBreakpointImpl(DataInputStream in) throws IOException {
    name = in.readUTF();
    type = BreakpointType.read(in);
    text = in.readUTF();
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    out.writeUTF(name);
    type.write(out);
    out.writeUTF(text);
  }

  @Override
  public void print(PrintStream stream) {
    stream.println("            Breakpoint name       : "+name);
    stream.println("            Breakpoint type       : "+type);
    stream.println("            Breakpoint text       : "+text);
  }

  @Override
  public String getName() {
    return name;
  }
  @Override
  public BreakpointType getType() {
    return type;
  }
  @Override
  public String getText() {
    return text;
  }
  
  @Override
  public int hashCode() {
    return name.hashCode() ^ type.hashCode() ^ text.hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else {
      ActiveBreakpointImpl other = (ActiveBreakpointImpl)obj;
      // The type is compared by identity, which matches how the hash combines all three fields.
      return name.equals(other.name) && type == other.type && text.equals(other.text);
    }
  }
  
  private final String name;
  private final BreakpointType type;
  private final String text;
}
