/*
 * A dispatchable packet that carries a breakpoint name, its type and a message for a failed
 * conditional breakpoint, tagged with CONDITIONAL_BREAKPOINT_FAILURE_TAG. It is written and read
 * as the name (UTF), the type record and the message (UTF), in that order. Handlers receive it
 * through dispatch, which calls back the handler overload for this packet type.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.ConditionalBreakpointFailurePacket;
import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.presentation.BreakpointType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Packet that represents a {@link ConditionalBreakpointFailurePacket}
 */
public final class ConditionalBreakpointFailurePacketImpl implements ConditionalBreakpointFailurePacket {
  /**
   * Factory for the receiving side; it only delegates to the private stream constructor, which
   * reads the fields in write's order.
   */
  public static ConditionalBreakpointFailurePacketImpl read(DataInputStream in) throws IOException {
    return new ConditionalBreakpointFailurePacketImpl(in);
  }
		
  /**
   * No null check is made here; hashCode and equals accept null fields.
   */
  public ConditionalBreakpointFailurePacketImpl(String name, BreakpointType type, String message) {
    this.name = name;
    this.type = type;
    this.message = message;
  }
  
  private ConditionalBreakpointFailurePacketImpl(DataInputStream in) throws IOException {
    name = in.readUTF();
    type = BreakpointType.read(in);
    message = in.readUTF();
  }

  @Override
  public void dispatch(PacketHandler handler) {
    // Double dispatch: the static type of this selects the handler's overload for this packet.
    handler.handle(this);
  }

  @Override
  public DebuggingTag getType() {
    return DebuggingTag.CONDITIONAL_BREAKPOINT_FAILURE_TAG;
  }

  @Override
  public void write(DataOutputStream out) throws IOException {
    out.writeUTF(name);
    type.write(out);
    out.writeUTF(message);
  }

  @Override
  public void print(PrintStream stream) {
    stream.println(getType());
    stream.println("    Breakpoint name               : "+name);
    stream.println("    Breakpoint type               : "+type);
    stream.println("    Message                       : "+message);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public BreakpointType getBreakpointType() {
    return type;
  }

  @Override
  public String getMessage() {
    return message;
  }
  
  @Override
  public int hashCode() {
    // Each null field is replaced by a fixed constant, so hashing never dereferences null; type
    // and message share the same constant 37.
    return       (name==null ? 9472 : name.hashCode()) 
         ^ (type==null ? 37 : type.hashCode()) 
         ^ (message==null ? 37 : message.hashCode());
  }
  
  @Override
  public boolean equals(Object obj) {
    // There is no identity shortcut; the same instance still compares equal through the field
    // checks below.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    } else {
      ConditionalBreakpointFailurePacketImpl other = (ConditionalBreakpointFailurePacketImpl) obj;
      if (name == null) {
        if (other.name != null)
          return false;
      } else if (!name.equals(other.name))
        return false;
      if (message == null) {
        if (other.message != null)
          return false;
      } else if (!message.equals(other.message))
        return false;
      // The type is compared by identity, which also makes two null types equal.
      return (type == other.type);
    }
  }

  private final String message;
  private final String name;
  private final BreakpointType type;
}
