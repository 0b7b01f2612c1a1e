/*
 * Decodes an array allocation packet that carries an object id but no stack trace, so
 * getStackTraceIndex reports 0. read constructs the event from the reader and returns null if a
 * non-null thread filter rejects its thread. Otherwise it passes the event to each handler in
 * array order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ArrayAllocationNoStackEventImpl extends AbstractAllocationEventImpl {

  /**
   * An empty handler array returns the event without any callback. A filtered event is returned as
   * null after its bytes have been consumed.
   */
  public static ArrayAllocationNoStackEventImpl read(ResourceReader reader, AllocationEventHandler[] handler, boolean[] threadFilterFlags) throws IOException {
    ArrayAllocationNoStackEventImpl result = new ArrayAllocationNoStackEventImpl(reader);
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

  public ArrayAllocationNoStackEventImpl(ResourceReader reader) throws IOException {
    // Read order is object id, class, length, thread index, then the inline count when bytes
    // remain; write follows the same order.
    this.objectId = reader.readInt64();
    this.classObject = (ArrayClassObjectImpl) reader.readClassObject();
    this.length = reader.readInt32();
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
    return this.objectId;
  }

  @Override
  public long getSize() {
    // Size is computed on demand: the array class turns the element count into a byte size.
    return getClassObject().getInstanceSize(this.length);
  }

  
  @Override
  public char getThreadIndex() {
    return this.threadIndex;
  }

  @Override
  public int getNrOfAllocations() {
    // Each packet of this kind stands for one allocation, so print leaves out its allocation count
    // line.
    return 1;
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) 513);
    writer.writeInt64(this.objectId);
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
      return this.inlineCount & 0xFF;
  }

  public String getPacketName() {
    return "array allocation event without stack";
  }
      
  // members
  private final ArrayClassObjectImpl classObject;
  private final long objectId;
  private final int length;
  private final char threadIndex;
  private final byte inlineCount;
}
