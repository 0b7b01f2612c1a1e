/*
 * Decodes a stack-allocated array packet that holds only the class, length, thread index and an
 * optional inline count. It reports 0 for both object id and stack trace index, and true for
 * isStackAllocation. read constructs the event and returns null when a non-null thread filter
 * excludes its thread. Otherwise it calls each handler with the event.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ArrayStackAllocationNoStackAndIdEventImpl extends AbstractAllocationEventImpl {

  public static ArrayStackAllocationNoStackAndIdEventImpl read(ResourceReader reader, AllocationEventHandler[] handler, boolean[] threadFilterFlags) throws IOException {
    // The constructor reads the whole packet before the filter is checked, so the reader stays
    // positioned after the packet either way.
    ArrayStackAllocationNoStackAndIdEventImpl result = new ArrayStackAllocationNoStackAndIdEventImpl(reader);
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

  public ArrayStackAllocationNoStackAndIdEventImpl(ResourceReader reader) throws IOException {
    // write emits these fields in the same order: class index, length, thread index, inline count.
    this.classObject = (ArrayClassObjectImpl) reader.readClassObject();
    this.length = reader.readInt32();
    this.threadIndex = reader.readUint16();
    this.inlineCount = reader.hasNext() ? reader.readInt8() : 0x0;
    // Enforced only when assertions are enabled.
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
    writer.initializePacket((short) 775);
    writer.writeInt32(this.classObject.getIndex());
    writer.writeInt32(this.length);
    writer.writeUint16(this.threadIndex);
    writer.writeInt8(this.inlineCount);
    writer.finalizePacket();
  }

  public int getStackTraceIndex() {
    return 0;
  }

  public int getNrOfInlinedTopFrames() {
      // Converts the signed byte to an unsigned count between 0 and 255.
      return this.inlineCount & 0xFF;
  }

  public String getPacketName() {
    return "array stack allocation without id and stack event";
  }
      
  /**
   * Makes isHeapAllocation, inherited from the base class, return false.
   */
  public boolean isStackAllocation() {
	  return true;
  }

  // members
  private final ArrayClassObjectImpl classObject;
  private final int length;
  private final char threadIndex;
  private final byte inlineCount;
}
