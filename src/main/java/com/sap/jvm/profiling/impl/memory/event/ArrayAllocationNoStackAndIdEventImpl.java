/*
 * Decodes an array allocation packet that holds only the class, length, thread index and an
 * optional inline count, so getObjectId and getStackTraceIndex both report 0. read builds the
 * event and returns null when a supplied thread filter marks its thread false. Otherwise it calls
 * each handler with the event before returning it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ArrayAllocationNoStackAndIdEventImpl extends AbstractAllocationEventImpl {

  public static ArrayAllocationNoStackAndIdEventImpl read(ResourceReader reader, AllocationEventHandler[] handler, boolean[] threadFilterFlags) throws IOException {
	// Because the event is constructed before filtering, the reader has moved past this packet
	// even when null is returned.
	ArrayAllocationNoStackAndIdEventImpl result = new ArrayAllocationNoStackAndIdEventImpl(reader);
    if (threadFilterFlags != null) {
      char threadIndex = result.getThreadIndex();
      if(!threadFilterFlags[threadIndex]) {
        return null;
      }
    }
    for (AllocationEventHandler h : handler) {
      h.handle(result);
    }
    return result;
  }

  /**
   * Reads the class, the length, the thread index and, if bytes remain, the inline count; write
   * emits the same fields in the same order.
   */
  public ArrayAllocationNoStackAndIdEventImpl(ResourceReader reader) throws IOException {
    this.classObject = (ArrayClassObjectImpl) reader.readClassObject();
    this.length = reader.readInt32();
    // The unsigned 16-bit thread index fits in a char and also serves as the index into the thread
    // filter array.
    this.threadIndex = reader.readUint16();
    this.inlineCount = reader.hasNext() ? reader.readInt8() : 0x0;
    assert this.length >= 0;
  }

  public ProfilingPacketType getType() {
    return ProfilingPacketType.ALLOCATION_EVENT;
  }

  @Override
  public ArrayClassObjectImpl getClassObject() {
    return this.classObject;
  }

  @Override
  public int getLength() {
    return this.length;
  }

  @Override
  public long getObjectId() {
    return 0l;
  }

  @Override
  public long getSize() {
    return getClassObject().getInstanceSize(this.length);
  }

  
  @Override
  public char getThreadIndex() {
    return this.threadIndex;
  }

  @Override
  public int getNrOfAllocations() {
    return 1;
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) 517);
    writer.writeInt32(this.classObject.getIndex());
    writer.writeInt32(this.length);
    writer.writeUint16(this.threadIndex);
    writer.writeInt8(this.inlineCount);
    writer.finalizePacket();
  }

  public int getStackTraceIndex() {
    // This layout records no stack trace, so 0 is returned.
    return 0;
  }

  public int getNrOfInlinedTopFrames() {
      return this.inlineCount & 0xFF;
  }

  public String getPacketName() {
    return "array allocation without id and stack event";
  }
      
  // members
  private final ArrayClassObjectImpl classObject;
  private final int length;
  private final char threadIndex;
  private final byte inlineCount;
}
