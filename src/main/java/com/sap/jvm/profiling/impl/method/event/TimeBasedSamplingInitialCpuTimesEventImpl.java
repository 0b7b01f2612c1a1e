/*
 * Reads a packet that gives each listed thread its absolute CPU time at one timestamp, and stores
 * these in MappingInformation as the baselines that later time-based samples subtract from.
 * Because reading has these side effects, where this packet falls in the stream decides what
 * following samples are measured against. write emits the same fields so the packet can be read
 * again.
 */
package com.sap.jvm.profiling.impl.method.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingInitialCpuTimesEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class TimeBasedSamplingInitialCpuTimesEventImpl extends ProfilingPacketImpl implements TimeBasedSamplingInitialCpuTimesEvent {

  private final char[] threadIndices;
  /**
   * Absolute CPU times exactly as read, not deltas.
   */
  private final long[] cpuTimes;
  private final long timeStamp;

  public static TimeBasedSamplingInitialCpuTimesEventImpl read(AbstractProfilingSessionImpl session, MappingInformation mapInfo, ResourceReader reader)
      throws IOException {
    return new TimeBasedSamplingInitialCpuTimesEventImpl(reader, mapInfo);
  }

  private TimeBasedSamplingInitialCpuTimesEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
    timeStamp = reader.readInt64();
    // Resets the reference time so the next sample's elapsed time is measured from this packet
    // rather than from an earlier sample.
    mapInfo.setLastTbsTimeStamp(timeStamp);
    int nrOfThreads = reader.readInt32();
    threadIndices = new char[nrOfThreads];
    cpuTimes = new long[nrOfThreads];
    for (int i = 0; i < nrOfThreads; i++) {
      threadIndices[i] = reader.readUint16();
      cpuTimes[i] = reader.readInt64();
      // Overwrites the thread's CPU baseline: if a following sample reports 500 for a thread
      // seeded here with 300, that sample records a delta of 200.
      mapInfo.getThreadInfo(threadIndices[i]).setTbsCpuTime(cpuTimes[i]);
    }
  }

  @Override
  public long getCPUTime(int index) {
    return cpuTimes[index];
  }

  @Override
  public int getNrOfThreads() {
    return threadIndices.length;
  }

  @Override
  public char getThreadIndex(int index) {
    return threadIndices[index];
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.TIME_BASED_SAMPLING_INITIAL_CPU_TIMES_EVENT;
  }

  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.formatln("Timestamp : %*r", timeStamp);
    for (int i = 0; i < threadIndices.length; i++) {
      stream.formatln("Thread    : %*T", (int) threadIndices[i]);
      stream.formatln("CPU time  : %*D", cpuTimes[i]);
    }
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // Writes the index and absolute CPU time interleaved per thread, the same order the
    // constructor reads them.
    writer.initializePacket((short) 559);
    writer.writeInt64(timeStamp);
    writer.writeInt32(threadIndices.length);
    for (int i = 0; i < threadIndices.length; i++) {
      writer.writeUint16(threadIndices[i]);
      writer.writeInt64(cpuTimes[i]);
    }
    writer.finalizePacket();
  }

  @Override
  public String getPacketName() {
    return "time based sampling event initial CPU time event";
  }
}
