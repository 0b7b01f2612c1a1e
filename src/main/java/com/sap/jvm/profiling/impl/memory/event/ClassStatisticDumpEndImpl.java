/*
 * Decodes the packet that marks the end of a class statistic dump, holding a name, a timestamp and
 * an end time, and can print it or encode it again. The static read is the only way to build one,
 * since the constructor is private. It passes the new packet to every handler in order, with no
 * thread filtering, and returns it.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpEnd;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.Date;

public class ClassStatisticDumpEndImpl extends ProfilingPacketImpl implements ClassStatisticDumpEnd {

  public static ClassStatisticDumpEndImpl read(ResourceReader reader, ClassStatisticEventHandler[] handler) throws IOException {
    ClassStatisticDumpEndImpl response = new ClassStatisticDumpEndImpl(reader);
    for (ClassStatisticEventHandler h : handler) {
      h.handle(response);
    }
    return response;
  }
  
  private ClassStatisticDumpEndImpl(ResourceReader reader) throws IOException {
    // The read order of name, timestamp and end time must match the order in which write emits
    // them.
    this.name = reader.readString();
    this.timestamp = reader.readInt64();
    this.endTime = reader.readInt64();
  }
  
  public ProfilingPacketType getType() {
    return ProfilingPacketType.DUMP_CLASS_STATISTIC_END_RESPONSE;
  }

  public void print(ProfilingPrintStream stream) {
    stream.print("class statistic end: name=" + this.name);
    // The timestamp goes through the stream's %*t conversion. The end time is printed through
    // java.util.Date, which treats it as milliseconds since the epoch.
    stream.format(", timestamp=%*t", this.timestamp);
    stream.print(", startTime="+ new Date(endTime));
    stream.println();
  }

  public String getName() {
    return this.name;
  }

  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) 699);
    writer.writeString(this.name);
    writer.writeInt64(this.timestamp);
    writer.writeInt64(this.endTime);
    writer.finalizePacket();
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public long getEndTime() {
    return this.endTime;
  }

  public String getPacketName() {
    return "class statistic end event"; 
  }
  
  private final String name;
  private final long timestamp;
  private final long endTime;
}
