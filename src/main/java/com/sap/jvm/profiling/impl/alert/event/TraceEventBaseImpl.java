/*
 * Common base for trace alert events: the constructor decodes timestamp, optional id, thread
 * index, stack trace index and UTF message in that order, and write emits the same fields under
 * the stored tag. Subclasses pick the tag and pass an id.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.TraceEventBase;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public abstract class TraceEventBaseImpl extends ProfilingPacketImpl implements
    TraceEventBase {

  private final short packetTag;
  private final long timeStamp;
  private final long id;
  private final char threadIndex;
  private final UTF8String message;
  private final int stackTraceId;

  protected TraceEventBaseImpl(ResourceReader reader, short packetTag, long id)
      throws IOException {
    this.packetTag = packetTag;
    this.timeStamp = reader.readInt64();
    // Only a positive id overrides the stream; 0 or -1 means the id is read from the packet, so
    // the -1 from a subclass's no-id read triggers readInt64 here.
    if (id > 0) {
      this.id = id;
    } else {
      this.id = reader.readInt64();
    }
    this.threadIndex = reader.readUint16();
    // Field order must match write below, which always emits the id as an int64 and the stack
    // trace index as an int32.
    this.stackTraceId = reader.readStackTraceIndex();
    this.message = reader.readUTF();
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.ALERT_EVENT;
  }

  @Override
  public UTF8String getMessage() {
    return message;
  }

  @Override
  public char getThreadIndex() {
    return threadIndex;
  }

  @Override
  public long getStackTraceIndex() {
    return stackTraceId;
  }

  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    // The timestamp is multiplied by 1000 before %*t formatting, unlike the stored value that
    // write emits.
    stream.formatln("Timestamp             : %*t", 1000l * timeStamp);
    stream.formatln("ID                    : " + id);
    stream.formatln("Thread                : %*T", getThreadIndex());
    stream.formatln("Stack Trace ID        : " + getStackTraceIndex());
    stream.formatln("Message               : %s", message.toString());
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket(packetTag);
    writer.writeInt64(timeStamp);
    writer.writeInt64(id);
    writer.writeUint16(threadIndex);
    writer.writeInt32(stackTraceId);
    writer.writeUTF(message);
    writer.finalizePacket();
  }
}
