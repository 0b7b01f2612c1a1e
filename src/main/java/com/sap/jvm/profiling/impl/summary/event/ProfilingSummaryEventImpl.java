/*
 * Decodes a profiling summary packet: a 16-bit tag count, then for each tag five 64-bit values
 * read in a fixed order (allocated instances, allocated bytes, freed instances, freed bytes, CPU
 * time). Each kept tag is turned into a summary that pairs an allocation statistic with a CPU time
 * statistic, and is stored under its tag index. get exposes that map directly.
 */
package com.sap.jvm.profiling.impl.summary.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.summary.event.AllocationStatistic;
import com.sap.jvm.profiling.summary.event.ProfilingSummary;
import com.sap.jvm.profiling.summary.event.ProfilingSummaryEvent;
import com.sap.jvm.profiling.summary.event.TimeStatistic;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ProfilingSummaryEventImpl extends ProfilingPacketImpl implements ProfilingSummaryEvent {
  /**
   * Keys are loop indexes cast to short. readUint16 allows up to 65535 tags, so indexes above
   * 32767 wrap to negative keys; for example, 40000 becomes -25536.
   */
  private Map<Short, ProfilingSummary> summary = new HashMap<Short, ProfilingSummary>();

  /**
   * Holds only the CPU duration exactly as read, with no unit conversion.
   */
  private static class TimeStatisticImpl implements TimeStatistic {
    private long duration;

    TimeStatisticImpl(long duration) {
      this.duration = duration;
    }

    public long getCPUDuration() {
      return duration;
    }
  }

  /**
   * Reads one summary per tag, keyed by the tag index.
   * A summary is only added to the map if its CPU time or its number of allocated instances is not 0.
   */
  public ProfilingSummaryEventImpl(ResourceReader reader) throws IOException {

    int numberTags = reader.readUint16();
    // All five values are read even for tags that get skipped, which keeps the stream aligned with
    // the next tag's record.
    for (int i=0; i<numberTags; i++) {
      long numberOfAllocatedInstances = reader.readInt64();
      long numberOfAllocatedBytes = reader.readInt64();
      long numberOfFreedInstances = reader.readInt64();
      long numberOfFreedBytes = reader.readInt64();
      long cpuTime = reader.readInt64();
      if (cpuTime != 0 || numberOfAllocatedInstances != 0) {
        AllocationStatistic allocStat = new AllocationStatisticImpl(numberOfAllocatedInstances, numberOfAllocatedBytes, numberOfFreedInstances, numberOfFreedBytes);
        TimeStatistic timeStat = new TimeStatisticImpl(cpuTime);
        ProfilingSummary tagSummary = new ProfilingSummaryImpl(allocStat, timeStat);
        // For example, a tag at index 2 with 10 allocated instances and zero CPU time is stored
        // under key 2.
        summary.put((short)i, tagSummary);
      }
    }
  }

  public void write(PacketResourceWriter writer) throws IOException {
  }

  public ProfilingPacketType getType(){
    return ProfilingPacketType.PROFILING_SUMMARY_EVENT;
  }
  public String getPacketName(){
    return "profiling summary event";
  }

  public void print(ProfilingPrintStream stream){
    stream.printlnPacketHeader(this);
  }
  
  /**
   * The internal map is returned, not a copy, so changes made by a caller show up in this event.
   */
  public Map<Short, ProfilingSummary> get(){
    return this.summary;
  }

  /**
   * Pairs the allocation statistic and the time statistic of a single tag; it is built only by the
   * constructor above.
   */
  private static class ProfilingSummaryImpl implements ProfilingSummary {
    private AllocationStatistic allocStatistic;
    private TimeStatistic timeStatistic;

    ProfilingSummaryImpl(AllocationStatistic allocStat, TimeStatistic timeStat) {
      allocStatistic = allocStat;
      timeStatistic = timeStat;
    }

    public AllocationStatistic getAllocationStatistic() {
      return allocStatistic;
    }

    public TimeStatistic getTimeStatistic() {
      return timeStatistic;
    }
  }
}
