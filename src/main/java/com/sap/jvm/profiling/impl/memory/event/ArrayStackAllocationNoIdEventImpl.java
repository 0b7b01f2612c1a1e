/*
 * Decodes an array allocation packet that records a stack allocation. It carries a stack trace
 * index but no object id, and isStackAllocation returns true, which makes the inherited
 * isHeapAllocation false. read builds the event and returns null when a non-null thread filter
 * rejects its thread. Otherwise it hands the event to every handler before returning it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ArrayStackAllocationNoIdEventImpl extends AbstractAllocationEventImpl {

  public static ArrayStackAllocationNoIdEventImpl read(ResourceReader reader, AllocationEventHandler[] handler, boolean[] threadFilterFlags) throws IOException {
    ArrayStackAllocationNoIdEventImpl result = new ArrayStackAllocationNoIdEventImpl(reader);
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

  public ArrayStackAllocationNoIdEventImpl(ResourceReader reader) throws IOException {
    // Fields come in the order stack trace index, class, length, thread index and optional inline
    // count, which matches write.
    this.stackTraceIndex = reader.readStackTraceIndex();
    this.classObject = (ArrayClassObjectImpl) reader.readClassObject();
    this.length = reader.readInt32();
    this.threadIndex = reader.readUint16();
    // Defaults to 0 when the packet has no byte left for the inline count.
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
    // This layout carries no object id, so 0 is reported.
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
    writer.initializePacket((short) 773);
    writer.writeInt32(this.stackTraceIndex);
    writer.writeInt32(this.classObject.getIndex());
    writer.writeInt32(this.length);
    writer.writeUint16(this.threadIndex);
    writer.writeInt8(this.inlineCount);
    writer.finalizePacket();
  }

  public int getStackTraceIndex() {
    return this.stackTraceIndex;
  }

  public int getNrOfInlinedTopFrames() {
      // Masked with 0xFF, so a stored byte of -128 reports 128.
      return this.inlineCount & 0xFF;
  }

  public String getPacketName() {
    return "array stack allocation without id event";
  }
      
  /**
   * Overriding the base default of false is what marks the event as a stack allocation;
   * isHeapAllocation follows from it.
   */
  public boolean isStackAllocation() {
	  return true;
  }
  // members
  private final ArrayClassObjectImpl classObject;
  private final int stackTraceIndex;
  private final int length;
  private final char threadIndex;
  private final byte inlineCount;
}
