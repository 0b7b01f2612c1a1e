/*
 * Holds the summary of a time-based sampling snapshot and moves it to and from a resource stream.
 * The summary covers the sample count, the running, CPU and sleeping time, the sampling
 * configuration, the invocation count, the method parameter specs and the methods to trace. read
 * parses fields in the same order that write emits them, and it accepts streams that end before
 * the methods-to-trace list or before the three time totals. computeProperties replays the
 * snapshot's event stream through the private SnapshotExtractor and then overwrites the four
 * counters with its totals.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PerformanceHotspotSnapshotImpl extends SnapshotImpl implements
        PerformanceHotspotSnapshot {

  private ResourceName                                 resourceName;
  private final TimeBasedSamplingConfiguration         config;
  /**
   * These counters are not final because computeProperties replaces them after the object is
   * built.
   */
  private long                                         nrOfSamples;
  private long                                         runningTime;
  private long                                         cpuTime;
  private long                                         sleepingTime;
  private final List<MethodParameterSpec>              specs;
  private final List<MethodParameterMethodToTraceEvent> methodsToTrace;
  private final long                                   nrOfInvocations;
  
  public static PerformanceHotspotSnapshotImpl read(ResourceName resourceName,
          ResourceReader reader, SnapshotStore<Snapshot> store,
          ProgressReporter reporter) throws IOException {
    // Every read below must stay in the same order as the matching writes in write; the stream is
    // consumed strictly in sequence.
    int id = reader.readInt32();
    String name = reader.readString();

    Bookmark start = reader.getSession().readBookmark(reader);
    Bookmark end = reader.getSession().readBookmark(reader);
    long startCollectionTimeStamp = reader.readInt64();
    long endCollectionTimeStamp = reader.readInt64();
    boolean isVirtual = reader.readBoolean();
    int parentId = reader.readInt32();
    
    long nrOfSamples = reader.readInt64();
    // timePerSample and nrOfStackTraces are used only by the fallback below; write stores -1 in
    // both slots.
    long timePerSample = reader.readInt64();
    long nrOfStackTraces = reader.readInt64();

    TimeBasedSamplingConfiguration config = new TimeBasedSamplingConfiguration();
    config.setMaxStackTraceSize(reader.readInt32());
    config.setIgnoreSleepingThreads(reader.readBoolean());
    config.setThreadFilter(reader.readNewThreadFilter());
    
    long nrOfInvocations = reader.readInt64();

    ProfilingSession session = reader.getSession();
    // The spec count is a single byte, matching writeInt8 in write, so the number of specs must
    // fit that one-byte field to round-trip.
    int nrOfSpecs = reader.readInt8();
    List<MethodParameterSpec> specs = new ArrayList<MethodParameterSpec>();
    for (int i = 0; i < nrOfSpecs; i++) {
      specs.add(session.readMethodParameterSpec(reader));
    }

    // When the stream ends here, the list stays empty, and the hasNext check further down also
    // falls to the fallback branch.
    int nrOfMethodsToTrace = reader.hasNext() ? reader.readInt32() : 0;
    List<MethodParameterMethodToTraceEvent> methodsToTrace =
      new ArrayList<MethodParameterMethodToTraceEvent>();
    for (int i = 0; i < nrOfMethodsToTrace; i++) {
      methodsToTrace.add(session.readMethodToTrace(reader));
    }

    long runningTime;
    long cpuTime;
    long sleepingTime;

    if (reader.hasNext()) {
      runningTime = reader.readInt64();
      cpuTime = reader.readInt64();
      sleepingTime = reader.readInt64();
    }
    else {
      // backward compatibility
      runningTime = nrOfStackTraces * timePerSample;
      cpuTime = 0;
      sleepingTime = runningTime;
    }
      
    // The parent is passed as null because only its id is known at this point; setParentId and
    // setSnapshotStore link it afterwards.
    PerformanceHotspotSnapshotImpl snapshot = new PerformanceHotspotSnapshotImpl(id,
            resourceName,
            name, 
            reader.getSession(),
            start,
            end,
            config,
            nrOfSamples,
            runningTime,
            cpuTime,
            sleepingTime,
            nrOfInvocations,
            specs,
            methodsToTrace,
            startCollectionTimeStamp, 
            endCollectionTimeStamp,
            isVirtual,
            null);  // the parent is given by the parent id below

    snapshot.setParentId(parentId);
    snapshot.setSnapshotStore(store);

    return snapshot;
  }

  /**
   * Takes all counters directly. A null spec or method list is replaced by an empty list, so later
   * code can iterate without null checks. The assertion checks for a non-negative sample count
   * only on non-virtual snapshots.
   */
  public PerformanceHotspotSnapshotImpl(int id, ResourceName resourceName,
          String name, ProfilingSession session, Bookmark start, Bookmark end,
          TimeBasedSamplingConfiguration config, long nrOfSamples, long runningTime,
          long cpuTime, long sleepingTime,
          long nrOfInvocations, List<MethodParameterSpec> specs,
          List<MethodParameterMethodToTraceEvent> methodsToTrace, 
          long startCollectionTimeStamp, long endCollectionTimeStamp,
          boolean isVirtual, PerformanceHotspotSnapshot parent) {
    super(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, id, name, start, end,
            startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual,
            parent);
    this.config = config;
    this.nrOfSamples = nrOfSamples;
    this.runningTime = runningTime;
    this.cpuTime = cpuTime;
    this.sleepingTime = sleepingTime;
    this.nrOfInvocations = nrOfInvocations;
    this.specs = specs != null ? specs : new ArrayList<MethodParameterSpec>();
    this.methodsToTrace = methodsToTrace != null ? methodsToTrace :
      new ArrayList<MethodParameterMethodToTraceEvent>();
    assert isVirtual || nrOfSamples >= 0;
    this.resourceName = resourceName;
  }

  /**
   * Leaves nrOfSamples and the three time counters at zero until computeProperties fills them from
   * the event stream.
   */
  public PerformanceHotspotSnapshotImpl(int id, ResourceName resourceName,
          String name, ProfilingSession session, Bookmark start, Bookmark end,
          TimeBasedSamplingConfiguration config, 
          long nrOfInvocations, List<MethodParameterSpec> specs,
          List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp,
          long endCollectionTimeStamp, boolean isVirtual, PerformanceHotspotSnapshot parent, ProgressReporter reporter) {
    super(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, id, name, start, end,
            startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
    this.config = config;
    this.resourceName = resourceName;
    this.nrOfInvocations = nrOfInvocations;
    this.specs = specs != null ? specs : new ArrayList<MethodParameterSpec>();
    this.methodsToTrace = methodsToTrace != null ? methodsToTrace :
      new ArrayList<MethodParameterMethodToTraceEvent>();
  }

  public long getNrOfSamples() {
    return nrOfSamples;
  }
  
  /**
   * Wall-clock span between the collection timestamps, not derived from the samples; for example,
   * start 1000 and end 4000 give 3000.
   */
  public long getSampleTime() {
    return getEndCollectionTimeStamp() - getStartCollectionTimeStamp();
  }

  public long getCpuTime() {
    return cpuTime;
  }

  public long getRunningTime() {
    return runningTime;
  }

  public long getSleepingTime() {
    return sleepingTime;
  }

  @Override
  public ResourceName asResourceName() {
    return resourceName;
  }

  public TimeBasedSamplingConfiguration getConfig() {
    return config;
  }

  public long getNrOfInvocations() {
    return nrOfInvocations;
  }
  
  public List<MethodParameterSpec> getParameterSpecs() {
    return specs;
  }

  public List<MethodParameterMethodToTraceEvent> getMethodsToTrace() {
    return methodsToTrace;
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    super.write(writer);

    // The layout follows the base class fields and mirrors read: the sample count, two -1
    // placeholder slots, the configuration, the invocations, the specs, the methods to trace, and
    // then the time totals.
    writer.writeInt64(getNrOfSamples());
    writer.writeInt64(-1);  // placeholder for the time per sample
    writer.writeInt64(-1);  // placeholder for the number of stack traces
      
    writer.writeInt32(this.config.getMaxStackTraceSize());
    writer.writeBoolean(this.config.ignoreSleepingThreads());
    writer.writeNewThreadFilter(this.config.getThreadFilter());
    
    writer.writeInt64(getNrOfInvocations());

    // Written as one byte and read back with readInt8.
    writer.writeInt8(specs.size());
    for (MethodParameterSpec spec : specs) {
      writer.writeMethodParameterSpec(spec);
    }

    writer.writeInt32(methodsToTrace.size());
    for (MethodParameterMethodToTraceEvent methodToTrace : methodsToTrace) {
      writer.writeMethodToTrace(methodToTrace);
    }

    // The totals always come last, so read finds them through hasNext and never falls back to
    // estimating them from the placeholders.
    writer.writeInt64(runningTime);
    writer.writeInt64(cpuTime);
    writer.writeInt64(sleepingTime);
  }

  /**
   * True when at least one method parameter spec is present.
   */
  public boolean hasParameterSettings() {
    return specs != null && specs.size() != 0;
  }      
  
  /**
   * Event handler that sums the sampling totals over a full event stream. Only
   * TimeBasedSamplingEvent changes its state; the enable and disable responses are ignored.
   */
  private static class SnapshotExtractor implements TimeBasedSamplingEventHandler {
  
    private long nrOfSamples;
    private long runningTime;
    private long cpuTime;
    private long sleepingTime;
    
    public void handle(EnableTimeBasedSamplingResponse enableTimeBasedSamplingResponse) {
      // ignore
    }

    public void handle(DisableTimeBasedSamplingResponse disableTimeBasedSamplingResponse) {
      // ignore
    }

    public void handle(EnableTimeBasedSamplingMptResponse enableTimeBasedSamplingMptResponse) {
      // ignore
    }

    public void handle(DisableTimeBasedSamplingMptResponse disableTimeBasedSamplingMptResponse) {
      // ignore
    }

    /**
     * Each event counts as one sample. Every thread in it adds the sample's elapsed time to either
     * sleeping or running time, and CPU time is added only for non-sleeping threads. Example: 3
     * threads, elapsed 10, one sleeping, the others with CPU times 4 and 6, giving sleeping +10,
     * running +20 and CPU +10. Because time is summed per thread, the totals can exceed the
     * wall-clock span.
     */
    public void handle(TimeBasedSamplingEvent timeBasedSamplingEvent) {
      nrOfSamples++;
    
      for (int i = 0; i < timeBasedSamplingEvent.getNrOfThreads(); i++) {
        if (timeBasedSamplingEvent.isSleeping(i)) {
          sleepingTime += timeBasedSamplingEvent.getElapsedTime();
        }
        else {
          runningTime += timeBasedSamplingEvent.getElapsedTime();
          cpuTime += timeBasedSamplingEvent.getElapsedCpuTime(i);
        }
      }
    }
    
    public long getNrOfSamples() {
      return nrOfSamples;
    }
    
    public long getRunningTime() {
      return runningTime;
    }
    
    public long getCpuTime() {
      return cpuTime;
    }
    
    public long getSleepingTime() {
      return sleepingTime;
    }
    
  }

  /**
   * The loop only drives nextPacket, which dispatches events to the registered extractor. The
   * fields are assigned only after the whole stream has been read; if reading throws, they keep
   * their old values, and the finally block still closes the reader.
   */
  public void computeProperties(ProgressReporter reporter) throws IOException {
    SnapshotExtractor extractor = new SnapshotExtractor();
    ProfilingReader reader = getEventReader(reporter);
    try {
      reader.registerTimeBasedSamplingEventHandler(extractor);
      reporter.setWork(I18n.___2("Analyzing the snapshot"), reader.getNrOfPacketsToRead());
      while (reader.nextPacket() != null) {
        //ignore
      }
    }
    finally {
      reader.close();
    }

    this.nrOfSamples = extractor.getNrOfSamples();
    this.runningTime = extractor.getRunningTime();
    this.cpuTime = extractor.getCpuTime();
    this.sleepingTime = extractor.getSleepingTime();
  }
}
