/*
 * Decodes one array allocation packet that carries an object id, exposes its fields through the
 * allocation event getters, and can encode it again. The static read builds the event from the
 * reader and drops it when a thread filter excludes its thread. Otherwise it passes the event to
 * each handler in turn and returns it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ArrayAllocationEventImpl extends AbstractAllocationEventImpl {

  /**
   * Returns null when threadFilterFlags is non-null and its entry for the event's thread is false,
   * and then no handler sees the event. The constructor runs first, so the packet's fields are
   * taken from the reader whether or not the event is kept. A null filter lets every thread
   * through.
   */
  public static ArrayAllocationEventImpl read(ResourceReader reader, AllocationEventHandler[] handler, boolean[] threadFilterFlags) throws IOException {
    ArrayAllocationEventImpl result = new ArrayAllocationEventImpl(reader);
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

  private ArrayAllocationEventImpl(ResourceReader reader) throws IOException {
    this.objectId = reader.readInt64();
    this.classObject = (ArrayClassObjectImpl) reader.readClassObject();
    this.length = reader.readInt32();
    // The stack trace index is not read from the stream. The reader looks it up from the object
    // id, so objectId has to be read before this line.
    this.stackTraceIndex = reader.getStackTraceIndexForObjectId(objectId);
    this.threadIndex = reader.readUint16();
    // When the packet ends before the inline count byte, the count defaults to zero.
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
    writer.initializePacket((short) 511);
    writer.writeInt64(this.objectId);
    writer.writeInt32(this.classObject.getIndex());
    writer.writeInt32(this.length);
    writer.writeInt32(this.stackTraceIndex);
    writer.writeUint16(this.threadIndex);
    writer.writeInt8(this.inlineCount);
    writer.finalizePacket();
  }

  public int getStackTraceIndex() {
    return this.stackTraceIndex;
  }

  public int getNrOfInlinedTopFrames() {
      // Masks the signed byte to its unsigned value, so a stored byte of -1 reports 255 frames.
      return this.inlineCount & 0xFF;
  }

  public String getPacketName() {
    return "array allocation event";
  }
      
  // members
  private final long objectId;
  private final ArrayClassObjectImpl classObject;
  private final int stackTraceIndex;
  private final int length;
  private final char threadIndex;
  private final byte inlineCount;
}
