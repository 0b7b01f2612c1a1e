/*
 * Decodes the packet that marks the start of a class statistic dump, carrying a name, a timestamp
 * and a start time, and supports printing it and encoding it again. Instances come only from the
 * static read, because the constructor is private. read notifies each handler in array order and
 * then returns the packet.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpStart;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.Date;

public class ClassStatisticDumpStartImpl extends ProfilingPacketImpl implements ClassStatisticDumpStart {

  public static ClassStatisticDumpStartImpl read(ResourceReader reader, ClassStatisticEventHandler[] handler) throws IOException {
    ClassStatisticDumpStartImpl response = new ClassStatisticDumpStartImpl(reader);
    for (ClassStatisticEventHandler h : handler) {
      h.handle(response);
    }
    return response;
  }
  
  private ClassStatisticDumpStartImpl(ResourceReader reader) throws IOException {
    // write emits these three fields in the same order, so the two methods must change together.
    this.name = reader.readString();
    this.timestamp = reader.readInt64();
    this.startTime = reader.readInt64();
  }
  
  public ProfilingPacketType getType() {
    return ProfilingPacketType.DUMP_CLASS_STATISTIC_START_RESPONSE;
  }

  public void print(ProfilingPrintStream stream) {
    stream.print("hprof dump start: name=" + this.name);
    stream.format(", timestamp=%*t", this.timestamp);
    // java.util.Date reads the start time as milliseconds since the epoch, whereas the timestamp
    // above uses the stream's own %*t formatting.
    stream.print(", startTime="+ new Date(startTime));
    stream.println();
  }

  public String getName() {
    return this.name;
  }

  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) 698);
    writer.writeString(this.name);
    writer.writeInt64(this.timestamp);
    // The start time is written as a raw 64-bit value, exactly as it was read.
    writer.writeInt64(this.startTime);
    writer.finalizePacket();
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public String getPacketName() {
    return "class statistic start event"; 
  }
  
  private final String name;
  private final long timestamp;
  private final long startTime;
}
