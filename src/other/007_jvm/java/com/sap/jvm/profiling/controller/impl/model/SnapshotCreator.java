/*
 * Replays a recorded profiling event stream and turns a range of heartbeat packets into snapshots,
 * grouped by trace type. The constructor fixes the requested trace types and an inclusive range of
 * heartbeat counts. create() builds one inner EventHandler, registers it with the session's event
 * reader for the requested types, and pulls packets until the handler asks to stop, the reporter
 * is cancelled, or nextPacket returns null. While packets are read, the handler counts heartbeats
 * to know when it is inside the range and keeps one accumulator object per trace type. On a
 * disable response or at the range end it builds a snapshot through the SnapshotFactory and files
 * it by type. getSnapshots() hands out what was collected and returns an empty array before
 * create() has run.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.core.event.HeartBeatEventHandler;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableGcStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.net.event.DirectedSocketReadEvent;
import com.sap.jvm.profiling.net.event.DirectedSocketWriteEvent;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketAcceptEvent;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.net.event.SocketReadEvent;
import com.sap.jvm.profiling.net.event.SocketWriteEvent;
import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.sync.event.MonitorEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorEnteredEvent;
import com.sap.jvm.profiling.sync.event.MonitorExitEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyAllEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnterEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnteredEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockExitEvent;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance serves one extraction: create() reads the stream from the reader's current
 * position, and the snapshots it finds accumulate in the map, so calling create() again adds to
 * the earlier results rather than replacing them.
 */
public final class SnapshotCreator {
  private final ControllerImpl controller;
  /**
   * Heartbeats are counted from 1 by the handler, so a start index of 3 means the third heartbeat
   * packet read; both bounds are inclusive.
   */
  private final long startHeartBeatPacketIndex;
  /**
   * When this count is reached the section closes and reading is asked to stop; a value the stream
   * never reaches leaves reading to run until the reader returns no more packets.
   */
  private final long endHeartBeatPacketIndex;
  /**
   * Filled lazily by addSnapshot; a type with no snapshot has no key at all, which getSnapshots
   * turns into an empty array.
   */
  private final Map<ProfilingTraceType, ArrayList<Snapshot>> snapshots;
  private final SnapshotFactory snapshotFactory;
  /**
   * Controls both which reader handlers are registered in create() and which snapshots the
   * heartbeat handler builds at the section start and end.
   */
  private Set<ProfilingTraceType> requestedSnapshots;
  
  /**
   * The types array must not be null; duplicate entries collapse in the set, so passing a type
   * twice has the same effect as passing it once.
   */
  public SnapshotCreator(ControllerImpl controller, ProfilingTraceType[] types, long startHeartBeatPacketIndex,
      long endHeartBeatPacketIndex) {
    this.controller = controller;
    this.startHeartBeatPacketIndex = startHeartBeatPacketIndex;
    this.endHeartBeatPacketIndex = endHeartBeatPacketIndex;
    this.snapshots = new HashMap<ProfilingTraceType, ArrayList<Snapshot>>();
    this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    this.requestedSnapshots = new HashSet<ProfilingTraceType>();
    for (int i=0; i<types.length; i++) {
      // ALL_TRACES expands to the six types listed here; GC_STATISTIC_TRACE is not among them, so
      // GC snapshots are produced only when that type is passed explicitly.
      if (types[i] == ProfilingTraceType.ALL_TRACES) {
        this.requestedSnapshots.add(ProfilingTraceType.ALLOCATION_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.METHOD_PARAMETER_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.IO_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.SYNCHRONIZATION_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.NETWORK_TRACE);
      } else {
        this.requestedSnapshots.add(types[i]);
      }
    }
  }
  
  /**
   * A non-null startBookmark means a section range is open for that trace; every create method
   * tests it first and does nothing while it is null, and clears it after building a snapshot.
   */
  private abstract class AbstractTraceValues {
    public Bookmark startBookmark;
    public long startTimeStamp;
  }
  
  /**
   * Holds the allocation counters for the open range; objects and bytes grow with each
   * AllocationEvent inside the section and are zeroed after each snapshot.
   */
  private class AllocationTraceValues extends AbstractTraceValues {
    public AllocationTraceConfiguration config; 
    public long bytes;
    public long objects;
    public long invocations;
    public List<MethodParameterSpec> specs;
  }
  
  /**
   * Holds the sampling totals for the open range, summed over all threads of each
   * TimeBasedSamplingEvent; a non-null config marks the sampling trace as enabled.
   */
  private class PerformanceHotspotTraceValues extends AbstractTraceValues {
    public TimeBasedSamplingConfiguration config;
    public long nrOfSamples;
    public long runningTime;
    public long cpuTime;
    public long sleepingTime;
    public long invocations;
    public List<MethodParameterSpec> specs;
  }
  
  /**
   * The trace counts as enabled while specList is non-null, which the heartbeat handler checks
   * instead of a config field.
   */
  private class MethodParameterTraceValues extends AbstractTraceValues {
    public List<MethodParameterSpec> specList;
    public long nrOfInvocations;
  }
  
  /**
   * Read and write totals come only from file read and write events seen inside the section; open,
   * close and not-found events leave them unchanged.
   */
  private class IOTraceValues extends AbstractTraceValues {
    public IOTraceConfiguration config; 
    public long readBytes;
    public long writtenBytes;
    public long readDuration;
    public long writeDuration;
  }
  
  /**
   * The sync totals cover monitor and reentrant-lock blocking: blockedTime sums the time between a
   * blocked enter and the matching entered event, with safepoint time taken out of both ends.
   */
  private class SynchronizationTraceValues extends AbstractTraceValues {
    public SynchronizationTraceConfiguration config; 
    public long blockedTime;
    public long blockedEvents;
    public long waitEvents;
    /**
     * Both arrays are indexed by the thread index of a sync event (a char), so they hold 65536
     * slots, one for every possible index. A start time of -1 means no blocked enter is pending
     * for that thread.
     */
    public long[] startBlockedTimes = new long[Character.MAX_VALUE+1];
    public boolean[] isBlockedStartInSection = new boolean[Character.MAX_VALUE+1];
    /**
     * A non-zero value marks a snapshot that is due but deferred past the section end; it holds
     * the end heartbeat's time to be used as the snapshot's creation time once the deferral ends.
     */
    public long creationTimestamp;
    /**
     * Bookmark taken at the end heartbeat; it becomes the snapshot's section end while the overall
     * end is taken later, when the deferred snapshot is actually built.
     */
    public Bookmark endBookmark;
  }
  
  private class NetworkTraceValues extends AbstractTraceValues {
    public NetworkTraceConfiguration config; 
    public long readBytes;
    public long writtenBytes;
    public long readDuration;
    public long writeDuration;
  }
  
  /**
   * Totals for GC statistic events, kept separately for full, young and concurrent collections,
   * each with count, summed duration and maximum single duration.
   */
  private class GcTraceValues extends AbstractTraceValues {
    public GcTraceConfiguration config; 
    
    /**
     * Set from the first statistic seen after a reset; later events are expected to report the
     * same collector type.
     */
    private GcType gcType;
    
    private long durationFull;
    private long durationYoung;
    private long durationConc;
    private long maxDurationFull;
    private long maxDurationYoung;
    private long maxDurationConc;
    private long nrGcsFull;
    private long nrGcsYoung;
    private long nrGcsConc;
    /**
     * Starting at Long.MAX_VALUE makes the first Math.min take the first event's number; lastGcId
     * starts at 0 for the matching Math.max.
     */
    public long firstGcId = Long.MAX_VALUE;
    public long lastGcId = 0;
    
    /**
     * Each update bumps the count, adds the duration and keeps the largest one; durations of 5 and
     * then 9 give count 2, total 14 and max 9.
     */
    private void updateFull(long durationToAdd) {
      nrGcsFull++;
      durationFull += durationToAdd;
      maxDurationFull = Math.max(maxDurationFull, durationToAdd);
    }
    
    private void updateYoung(long durationToAdd) {
      nrGcsYoung++;
      durationYoung += durationToAdd;
      maxDurationYoung = Math.max(maxDurationYoung, durationToAdd);
    }
    
    private void updateConc(long durationToAdd) {
      nrGcsConc++;
      durationConc += durationToAdd;
      maxDurationConc = Math.max(maxDurationConc, durationToAdd);
    }    
  }
  
  /**
   * One object implements every event-handler interface so that all trace types share the section
   * state and the heartbeat count; create() registers it only for the requested trace types, plus
   * the method-to-trace and heartbeat handlers for all runs.
   */
  private class EventHandler implements HeartBeatEventHandler, AllocationEventHandler, TimeBasedSamplingEventHandler,
      MethodParameterEventHandler, IOEventHandler, MethodToTraceHandler, SynchronizationEventHandler, NetworkEventHandler,
      GcEventHandler {
    
    private AllocationTraceValues allocTraceValues;
    private PerformanceHotspotTraceValues perfTraceValues;
    private MethodParameterTraceValues mptTraceValues;
    private IOTraceValues ioTraceValues;
    private SynchronizationTraceValues syncTraceValues;
    private NetworkTraceValues netTraceValues;
    private GcTraceValues gcTraceValues;
    /**
     * Shared by allocation, sampling and method-parameter traces: each enable response that
     * carries parameter specs replaces it with a new empty list, each matching disable sets it to
     * null, and every snapshot built in between receives the current list.
     */
    public List<MethodParameterMethodToTraceEvent> methodsToTrace;
    private ProfilingReader reader;
    
    /**
     * True from the heartbeat that opens the section until the end heartbeat; only then do events
     * add to the counters and disable responses build snapshots.
     */
    private boolean isInSection;
    /**
     * Counts heartbeats seen so far; it starts at 0 and is incremented before use, so the first
     * heartbeat is number 1.
     */
    private long currentHeartBeatPacketIndex;
    /**
     * Polled by create() before each packet; set at the end heartbeat and cleared again when the
     * sync trace needs to keep reading.
     */
    private boolean stopReading;
    private ProgressReporter reporter;
    /**
     * Taken when the handler is built, i.e. at the reader's position before any packet of this
     * run; only the sync snapshot uses it, as its overall start.
     */
    public final Bookmark overallStartBookmark;
    
    /**
     * All accumulators are created up front so handlers never see null value objects; only their
     * config and bookmark fields start out null.
     */
    EventHandler(ProfilingReader reader, ProgressReporter reporter) {
      this.reader = reader;
      this.reporter = reporter;
      this.allocTraceValues = new AllocationTraceValues();
      this.perfTraceValues = new PerformanceHotspotTraceValues();
      this.mptTraceValues = new MethodParameterTraceValues();
      this.ioTraceValues = new IOTraceValues();
      this.syncTraceValues = new SynchronizationTraceValues();
      this.netTraceValues = new NetworkTraceValues();
      this.gcTraceValues = new GcTraceValues();
      // -1 marks "no pending blocked enter" for every thread index, which
      // handleImpl(SyncEnteredEvent) relies on to skip entered events without a matching enter.
      for (int i=0; i<this.syncTraceValues.startBlockedTimes.length; i++) {
        this.syncTraceValues.startBlockedTimes[i] = -1;
      }
      this.overallStartBookmark = reader.createBookmark();
    }
    
    /**
     * Called by create() after the read loop; if a sync snapshot was deferred past the section end
     * and no disable response arrived to build it, it is built here with the saved creation time
     * and section-end bookmark.
     */
    public void finish() {
      if (this.syncTraceValues.creationTimestamp != 0) {
        assert this.syncTraceValues.endBookmark != null;
        createSynchronizationSnapshot(this.syncTraceValues.creationTimestamp, this.syncTraceValues.endBookmark);
        this.syncTraceValues.creationTimestamp = 0;
        this.syncTraceValues.endBookmark = null;
      }
    }
    
    /**
     * Checked once per loop pass in create(), before the next packet is read, so the packet that
     * set the flag is the last one processed.
     */
    public boolean stop() {
      return this.stopReading;
    }
    
    /**
     * The config is recorded even outside the section so that the heartbeat opening the section
     * knows the trace is enabled; a start bookmark is only taken here when the section is already
     * open and no range is running yet.
     */
    public void handle(EnableAllocationTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      if (this.isInSection && allocTraceValues.startBookmark == null) {
        allocTraceValues.startBookmark = reader.createBookmark();
        allocTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    public void handle(EnableAdaptiveAllocationTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      if (this.isInSection && allocTraceValues.startBookmark == null) {
        allocTraceValues.startBookmark = reader.createBookmark();
        allocTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Inside the section this closes the current range as one snapshot; outside it only marks the
     * trace as disabled.
     */
    public void handle(DisableAllocationTraceResponse response) {
      if (this.isInSection) {
        createAllocSnapshot(response.getTime());
      }
      this.allocTraceValues.config = null;
    }
    
    /**
     * The method-to-trace list is only non-null between an enable response that carries parameter
     * specs and the matching disable. Method-to-trace events arriving outside that window are
     * dropped.
     */
    public void handle(EnableAllocationMptTraceResponse response) {
      // The parameter specs are kept with the allocation values and passed to the snapshot along
      // with the shared method list.
      this.allocTraceValues.config = response.getConfiguration();
      this.allocTraceValues.specs = response.getParameterSpecs();
      this.methodsToTrace =  new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && allocTraceValues.startBookmark == null) {
        allocTraceValues.startBookmark = reader.createBookmark();
        allocTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    public void handle(EnableAdaptiveAllocationMptTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      this.allocTraceValues.specs = response.getParameterSpecs();
      this.methodsToTrace =  new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && allocTraceValues.startBookmark == null) {
        allocTraceValues.startBookmark = reader.createBookmark();
        allocTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Also drops the shared method list, so method-to-trace events after this point are ignored
     * until another enable with specs.
     */
    public void handle(DisableAllocationMptTraceResponse response) {
      if (this.isInSection) {
        createAllocSnapshot(response.getTime());
      }
      this.allocTraceValues.config = null;
      this.methodsToTrace = null;
    }
    
    /**
     * Each event stands for several allocations of one size: 4 allocations of 32 bytes add 4 to
     * objects and 128 to bytes.
     */
    public void handle(AllocationEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.allocTraceValues.objects += event.getNrOfAllocations();
      this.allocTraceValues.bytes += event.getNrOfAllocations() * event.getSize();
    }
    
    /**
     * Heartbeat control responses carry nothing the snapshots need; only HeartBeatEvent itself
     * drives the section logic.
     */
    public void handle(EnableHeartBeatResponse response) {
      
    }
    
    public void handle(DisableHeartBeatResponse response) {
    }
    
    public void handle(ChangeHeartBeatIntervalCommand response) {
      
    }
    
    public void handle(ChangeHeartBeatIntervalResponse response) {
      
    }
    
    /**
     * Drives the whole section state: each heartbeat advances the count, reports progress, may
     * open the section, and on the end count builds the snapshots of every requested trace and
     * stops reading.
     */
    public void handle(HeartBeatEvent event) {
      currentHeartBeatPacketIndex++;
      if (reporter != null) {
        reporter.report(currentHeartBeatPacketIndex);
      }
      // The section opens at the first heartbeat whose count lies in the range; with start 3 and
      // end 5 the third heartbeat opens it and the fifth closes it. Only traces already enabled
      // and requested get a start bookmark here; traces enabled later inside the section get
      // theirs from their enable response.
      if (!this.isInSection && currentHeartBeatPacketIndex >= startHeartBeatPacketIndex &&
          currentHeartBeatPacketIndex <= endHeartBeatPacketIndex) {
        this.isInSection = true;
        if (this.allocTraceValues.config != null && 
            requestedSnapshots.contains(ProfilingTraceType.ALLOCATION_TRACE)) {
          this.allocTraceValues.startBookmark = reader.createBookmark();
          this.allocTraceValues.startTimeStamp = event.getTimeMillis();
        }
        if (this.perfTraceValues.config != null && 
            requestedSnapshots.contains(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)) {
          this.perfTraceValues.startBookmark = reader.createBookmark();
          this.perfTraceValues.startTimeStamp = event.getTimeMillis();
        }
        if (this.mptTraceValues.specList != null && 
            requestedSnapshots.contains(ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
          this.mptTraceValues.startBookmark = reader.createBookmark();
          this.mptTraceValues.startTimeStamp = event.getTimeMillis();
        }
        if (this.ioTraceValues.config != null && 
            requestedSnapshots.contains(ProfilingTraceType.IO_TRACE)) {
          this.ioTraceValues.startBookmark = reader.createBookmark();
          this.ioTraceValues.startTimeStamp = event.getTimeMillis();
        }
        if (this.syncTraceValues.config != null &&
            requestedSnapshots.contains(ProfilingTraceType.SYNCHRONIZATION_TRACE)) {
          this.syncTraceValues.startBookmark = reader.createBookmark();
          this.syncTraceValues.startTimeStamp = event.getTimeMillis();
          // Marking every thread lets blocked enters that began before the section still count
          // when they complete after the section end, because an entered event outside the section
          // is only accepted for threads whose flag is set.
          for (int i=0; i<this.syncTraceValues.isBlockedStartInSection.length; i++) {
            this.syncTraceValues.isBlockedStartInSection[i] = true;
          }
        }
        if (this.netTraceValues.config != null && 
            requestedSnapshots.contains(ProfilingTraceType.NETWORK_TRACE)) {
          this.netTraceValues.startBookmark = reader.createBookmark();
          this.netTraceValues.startTimeStamp = event.getTimeMillis();
        }
        if (this.gcTraceValues.config != null && 
            requestedSnapshots.contains(ProfilingTraceType.GC_STATISTIC_TRACE)) {
          this.gcTraceValues.startBookmark = reader.createBookmark();
          this.gcTraceValues.startTimeStamp = event.getTimeMillis();
        }
      }
      // The end test runs after the opening test, so with start equal to end the section opens and
      // closes on the same heartbeat; if the section never opened, the create methods find no
      // start bookmark and build nothing, but reading still stops.
      if (currentHeartBeatPacketIndex == endHeartBeatPacketIndex) {
        this.stopReading = true;
        if (requestedSnapshots.contains(ProfilingTraceType.ALLOCATION_TRACE)) {
          createAllocSnapshot(event.getTimeMillis());
        }
        if (requestedSnapshots.contains(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)) {
          createPerformanceSnapshot(event.getTimeMillis());
        }
        if (requestedSnapshots.contains(ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
          createMethodParameterSnapshot(event.getTimeMillis());
        }
        if (requestedSnapshots.contains(ProfilingTraceType.IO_TRACE)) {
          createIOSnapshot(event.getTimeMillis());
        }
        if (requestedSnapshots.contains(ProfilingTraceType.SYNCHRONIZATION_TRACE)) {
          if (this.syncTraceValues.config != null) {
            // keep reading past the section end so that blocked enters started inside it can still complete;
            // the snapshot is created when the trace is disabled or reading finishes
            assert this.syncTraceValues.creationTimestamp == 0;
            this.syncTraceValues.creationTimestamp = event.getTimeMillis();
            this.syncTraceValues.endBookmark = reader.createBookmark();
            this.stopReading = false;
            this.isInSection = false;
          } else {
            // With sync not enabled at this point there is nothing to wait for, so the snapshot,
            // if a range was open, is built now with the current position as its section end.
            createSynchronizationSnapshot(event.getTimeMillis(), reader.createBookmark());
          }
        }
        if (requestedSnapshots.contains(ProfilingTraceType.NETWORK_TRACE)) {
          createNetworkSnapshot(event.getTimeMillis());
        }
        if (requestedSnapshots.contains(ProfilingTraceType.GC_STATISTIC_TRACE)) {
          createGcSnapshot(event.getTimeMillis());
        }
      }
    }
    
    /**
     * Same pattern as the allocation enable: record the config, and open a range only when inside
     * the section with none running.
     */
    public void handle(EnableTimeBasedSamplingResponse response) {
      this.perfTraceValues.config = response.getConfiguration();
      if (this.isInSection && perfTraceValues.startBookmark == null) {
        perfTraceValues.startBookmark = reader.createBookmark();
        perfTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Closes the running sampling range inside the section; counters reset in
     * createPerformanceSnapshot.
     */
    public void handle(DisableTimeBasedSamplingResponse response) {
      if (this.isInSection) {
        createPerformanceSnapshot(response.getTime());
      }
      this.perfTraceValues.config = null;
    }
    
    /**
     * The sampling configuration comes from getTbsConfiguration here, and the specs plus a fresh
     * shared method list travel with it into the snapshot.
     */
    public void handle(EnableTimeBasedSamplingMptResponse response) {
      this.perfTraceValues.config = response.getTbsConfiguration();
      this.perfTraceValues.specs = response.getParameterSpecs();
      this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && perfTraceValues.startBookmark == null) {
        perfTraceValues.startBookmark = reader.createBookmark();
        perfTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    public void handle(DisableTimeBasedSamplingMptResponse response) {
      if (this.isInSection) {
        createPerformanceSnapshot(response.getTime());
      }
      this.perfTraceValues.config = null;
      this.methodsToTrace = null;
    }
    
    /**
     * Builds the method-parameter snapshot before specList is cleared, since
     * createMethodParameterSnapshot reads it.
     */
    public void handle(DisableMethodParameterTraceResponse response) {
      if (this.isInSection) {
        createMethodParameterSnapshot(response.getTime());
      }
      this.mptTraceValues.specList = null;
      this.methodsToTrace = null;
    }
    
    /**
     * A non-null spec list is what marks this trace as enabled for the heartbeat handler.
     */
    public void handle(EnableMethodParameterTraceResponse response) {
      this.mptTraceValues.specList = response.getParameterSpecs();
      this.methodsToTrace =  new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && mptTraceValues.startBookmark == null) {
        mptTraceValues.startBookmark = reader.createBookmark();
        mptTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Only entry events are counted, so nrOfInvocations is the number of traced method entries
     * inside the section.
     */
    public void handle(MethodParameterEntryEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.mptTraceValues.nrOfInvocations++;
    }
    
    public void handle(MethodParameterExitEvent event) {
    }
    
    /**
     * Collected whenever a list exists, whether or not the section is open, so the snapshot sees
     * methods announced before the section began.
     */
    public void handle(MethodParameterMethodToTraceEvent event) {
      if (this.methodsToTrace != null) {
        this.methodsToTrace.add(event);
      }
    }
    
    public void handle(MethodParameterApplyErrorEvent event) {
      // not handled
    }
    
    public void handle(MethodParameterNearMissEvent event) {
      // not handled
    }
    
    /**
     * Returning false tells the event source that entry events carry no return values, so
     * getReturnValuesForEntryEvent is not expected to be called; its assert reflects that.
     */
    public boolean providesReturnValuesInEntryEvents() {
      return false;
    }
    
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
      assert false;
      return null;
    }
    
    /**
     * Same enable pattern as the other traces; the range starts at the reader's current position.
     */
    public void handle(EnableIOTraceResponse response) {
      this.ioTraceValues.config = response.getConfiguration();
      if (this.isInSection && ioTraceValues.startBookmark == null) {
        ioTraceValues.startBookmark = reader.createBookmark();
        ioTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    public void handle(DisableIOTraceResponse response) {
      if (this.isInSection) {
        createIOSnapshot(response.getTime());
      }
      this.ioTraceValues.config = null;
    }
    
    public void handle(FileOpenEvent event) {
      // not handled
    }
    
    public void handle(FileNotFoundEvent event) {
      // not handled
    }
    
    /**
     * Bytes and durations are summed as reported by each event, with no conversion of units.
     */
    public void handle(FileReadEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.ioTraceValues.readBytes += event.getNrOfReadBytes();
      this.ioTraceValues.readDuration += event.getDuration();
    }
    
    public void handle(FileWriteEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.ioTraceValues.writtenBytes += event.getNrOfWrittenBytes();
      this.ioTraceValues.writeDuration += event.getDuration();
    }
    
    public void handle(FileCloseEvent event) {
      // not handled
    }
    
    /**
     * Per sample, each thread adds the elapsed time to sleeping or running time, and running
     * threads also add their own CPU time; with 3 threads, elapsed time 10 and one sleeping,
     * sleeping grows by 10, running by 20, and CPU time by the two running threads' CPU times.
     */
    public void handle(TimeBasedSamplingEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.perfTraceValues.nrOfSamples++;
      for (int i=0; i<event.getNrOfThreads(); i++) {
        if (event.isSleeping(i)) {
          this.perfTraceValues.sleepingTime += event.getElapsedTime();
        } else {
          this.perfTraceValues.runningTime += event.getElapsedTime();
          this.perfTraceValues.cpuTime += event.getElapsedCpuTime(i);
        }
      }
    }
    
    /**
     * Same enable pattern as the other traces.
     */
    public void handle(EnableGcStatisticResponse response) {
      this.gcTraceValues.config = response.getConfiguration();
      if (this.isInSection && gcTraceValues.startBookmark == null) {
        gcTraceValues.startBookmark = reader.createBookmark();
        gcTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    public void handle(DisableGcStatisticResponse response) {
      if (this.isInSection) {
        createGcSnapshot(response.getTime());
      }
      this.gcTraceValues.config = null;
    }
    
    /**
     * Sorts each statistic into full, concurrent or young totals and widens the range of GC
     * numbers seen in the section.
     */
    public void handle(GcStatistic event) {
      if (!this.isInSection) {
        return;
      }
      // The first statistic fixes the collector type for the snapshot; a mismatch later only fails
      // the assert when assertions are enabled.
      if (this.gcTraceValues.gcType == null) {
        this.gcTraceValues.gcType = event.getGcType();
      } else {
        assert this.gcTraceValues.gcType == event.getGcType();
      }
      // GC numbers 7, 4 and 9 in that order leave firstGcId 4 and lastGcId 9.
      this.gcTraceValues.firstGcId = Math.min(this.gcTraceValues.firstGcId, event.getGcNr());
      this.gcTraceValues.lastGcId = Math.max(this.gcTraceValues.lastGcId, event.getGcNr());
      if (event.isFullGc()) {
        this.gcTraceValues.updateFull(event.getDuration());
      } else {
        // Non-full collections are split by collector: a concurrent CMS or G1 phase counts as
        // concurrent and returns before the young update; everything else counts as young. The
        // casts depend on the reported GC type matching the event's subclass.
        if (event.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
          GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc)event;
          if (cms.isConcurrent()) {
            this.gcTraceValues.updateConc(cms.getDuration());
            return;
          }
        }
        if (event.getGcType() == GcType.GARBAGE_FIRST_GC) {
          GcStatisticG1Gc g1gc = (GcStatisticG1Gc)event;
          if (g1gc.isConcurrent()) {
            this.gcTraceValues.updateConc(g1gc.getDuration());
            return;
          }
        }
        this.gcTraceValues.updateYoung(event.getDuration());        
      }
    }
    
    /**
     * Turns the current allocation range into a snapshot ending at the reader's current position,
     * then clears config, bookmark and the byte and object counters so a later enable starts a
     * fresh range.
     */
    private void createAllocSnapshot(long creationTimeStamp) {
      if (this.allocTraceValues.startBookmark != null) {
        Bookmark endBookmark = reader.createBookmark();
        // The id comes from the allocation model's snapshot store, so it matches the numbering
        // that model uses.
        int snapshotId = controller.getModelController().getAllocationModel().
            getSnapshotStore().getNextFreeSnapshotId();
        Elements.AllocationSnapshotElement element = new Elements.AllocationSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        // The resource name is the per-type snapshot element followed by a SnapshotEndTag; each
        // create method builds its name this way.
        resourceName = resourceName.addElement(new SnapshotEndTag());
        AllocationSnapshot snapshot = snapshotFactory.createAllocationSnapshot(snapshotId, 
            resourceName, null, this.allocTraceValues.startBookmark, endBookmark, this.allocTraceValues.config, 
            this.allocTraceValues.objects, this.allocTraceValues.bytes, this.allocTraceValues.invocations,
            this.allocTraceValues.specs, methodsToTrace, this.allocTraceValues.startTimeStamp, creationTimeStamp, 
            false, null);
        addSnapshot(ProfilingTraceType.ALLOCATION_TRACE, snapshot);
        this.allocTraceValues.config = null;
        this.allocTraceValues.startBookmark = null;
        this.allocTraceValues.bytes = 0;
        this.allocTraceValues.objects = 0;
      }
    }
    
    /**
     * Builds a sampling snapshot from the totals of the open range and the shared method list,
     * then zeroes the sample and time totals and clears config and bookmark.
     */
    private void createPerformanceSnapshot(long creationTimeStamp) {
      if (this.perfTraceValues.startBookmark != null) {
        Bookmark endBookmark = reader.createBookmark();
        int snapshotId = controller.getModelController().getPerformanceHotspotModel().
            getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement element = new com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        PerformanceHotspotSnapshot snapshot = snapshotFactory.createPerformanceHotspotSnapshot(snapshotId, 
            resourceName, null, this.perfTraceValues.startBookmark, endBookmark, this.perfTraceValues.config,
            this.perfTraceValues.nrOfSamples, this.perfTraceValues.runningTime, this.perfTraceValues.cpuTime,
            this.perfTraceValues.sleepingTime, this.perfTraceValues.invocations, this.perfTraceValues.specs,
            methodsToTrace, this.perfTraceValues.startTimeStamp, creationTimeStamp, false, null);
        addSnapshot(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, snapshot);
        this.perfTraceValues.config = null;
        this.perfTraceValues.startBookmark = null;
        this.perfTraceValues.nrOfSamples = 0;
        this.perfTraceValues.runningTime = 0;
        this.perfTraceValues.cpuTime = 0;
        this.perfTraceValues.sleepingTime = 0;
      }
    }
    
    /**
     * Builds a method-parameter snapshot carrying the invocation count, spec list and shared
     * method list, then clears the range and spec list.
     */
    private void createMethodParameterSnapshot(long creationTimeStamp) {
      if (this.mptTraceValues.startBookmark != null) {
        Bookmark endBookmark = reader.createBookmark();
        int snapshotId = controller.getModelController().getMethodParameterModel().
            getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement element = new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        MethodParameterSnapshot snapshot = snapshotFactory.createMethodParameterSnapshot(snapshotId, 
            resourceName, null, this.mptTraceValues.startBookmark, endBookmark, this.mptTraceValues.nrOfInvocations, 
            this.mptTraceValues.specList, methodsToTrace, this.mptTraceValues.startTimeStamp, creationTimeStamp, 
            false, null);
        addSnapshot(ProfilingTraceType.METHOD_PARAMETER_TRACE, snapshot);
        this.mptTraceValues.specList = null;
        this.mptTraceValues.startBookmark = null;
        this.mptTraceValues.nrOfInvocations = 0;
      }
    }
    
    /**
     * Builds an I/O snapshot from the read and write totals of the open range, then clears them.
     */
    private void createIOSnapshot(long creationTimeStamp) {
      if (this.ioTraceValues.startBookmark != null) {
        Bookmark endBookmark = reader.createBookmark();
        int snapshotId = controller.getModelController().getIOModel().
            getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement element = new com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        IOSnapshot snapshot = snapshotFactory.createIOSnapshot(snapshotId, resourceName, null, 
            this.ioTraceValues.startBookmark, endBookmark, this.ioTraceValues.config, 
            this.ioTraceValues.readBytes, this.ioTraceValues.writtenBytes, this.ioTraceValues.readDuration,
            this.ioTraceValues.writeDuration, this.ioTraceValues.startTimeStamp, creationTimeStamp, 
            false, null);
        addSnapshot(ProfilingTraceType.IO_TRACE, snapshot);
        this.ioTraceValues.config = null;
        this.ioTraceValues.startBookmark = null;
        this.ioTraceValues.readBytes = 0;
        this.ioTraceValues.writtenBytes = 0;
        this.ioTraceValues.readDuration = 0;
        this.ioTraceValues.writeDuration = 0;
      }
    }
    
    /**
     * Unlike the other create methods, the section end is passed in, since it may have been saved
     * at the end heartbeat while the snapshot is only built later.
     */
    private void createSynchronizationSnapshot(long creationTimeStamp, Bookmark endBookmark) {
      if (this.syncTraceValues.startBookmark != null) {
        // The overall end is the current position, which lies past the section end when the
        // snapshot was deferred; together with overallStartBookmark it spans everything read for
        // this snapshot.
        Bookmark overallEndBookmark = reader.createBookmark();
        int snapshotId = controller.getModelController().getSynchronizationModel().
            getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement element = new com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        SynchronizationSnapshot snapshot = snapshotFactory.createSynchronizationSnapshot(snapshotId, 
            resourceName, null, this.syncTraceValues.startBookmark, endBookmark, this.overallStartBookmark, 
            overallEndBookmark, this.syncTraceValues.config, 
            this.syncTraceValues.blockedEvents, this.syncTraceValues.blockedTime, this.syncTraceValues.waitEvents,
            this.syncTraceValues.startTimeStamp, creationTimeStamp, false, null);
        addSnapshot(ProfilingTraceType.SYNCHRONIZATION_TRACE, snapshot);
        this.syncTraceValues.config = null;
        this.syncTraceValues.startBookmark = null;
        this.syncTraceValues.blockedEvents = 0;
        this.syncTraceValues.blockedTime = 0;
        this.syncTraceValues.waitEvents = 0;
        // Clearing the pending start times keeps entered events after this point from being
        // matched to blocked enters of the finished range.
        for (int i=0; i<this.syncTraceValues.startBlockedTimes.length; i++) {
          this.syncTraceValues.startBlockedTimes[i] = -1;
        }
      }
    }
    
    /**
     * Builds a network snapshot from the socket read and write totals, then clears them.
     */
    private void createNetworkSnapshot(long creationTimeStamp) {
      if (this.netTraceValues.startBookmark != null) {
        Bookmark endBookmark = reader.createBookmark();
        int snapshotId = controller.getModelController().getNetworkModel().
            getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement element = new com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        NetworkSnapshot snapshot = snapshotFactory.createNetworkSnapshot(snapshotId, 
            resourceName, null, this.netTraceValues.startBookmark, endBookmark, this.netTraceValues.config, 
            this.netTraceValues.readBytes, this.netTraceValues.writtenBytes, this.netTraceValues.readDuration,
            this.netTraceValues.writeDuration, this.netTraceValues.startTimeStamp, creationTimeStamp, false, null);
        addSnapshot(ProfilingTraceType.NETWORK_TRACE, snapshot);
        this.netTraceValues.config = null;
        this.netTraceValues.startBookmark = null;
        this.netTraceValues.readBytes = 0;
        this.netTraceValues.writtenBytes = 0;
        this.netTraceValues.readDuration = 0;
        this.netTraceValues.writeDuration = 0;
      }
    }
    
    /**
     * Builds a GC snapshot from the totals of all three collection kinds, then clears them and the
     * collector type so the next range can record a new one.
     */
    private void createGcSnapshot(long creationTimeStamp) {
      if (this.gcTraceValues.startBookmark != null) {
        Bookmark endBookmark = reader.createBookmark();
        int snapshotId = controller.getModelController().getGcModel().
            getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement element = new com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        GcSnapshot snapshot = snapshotFactory.createGcSnapshot(snapshotId, 
            resourceName, null, this.gcTraceValues.startBookmark, endBookmark, this.gcTraceValues.config, 
            this.gcTraceValues.gcType, this.gcTraceValues.durationFull,  this.gcTraceValues.durationYoung, this.gcTraceValues.durationConc, 
            this.gcTraceValues.maxDurationFull, this.gcTraceValues.maxDurationYoung, this.gcTraceValues.maxDurationConc, 
            this.gcTraceValues.nrGcsFull, this.gcTraceValues.nrGcsYoung, this.gcTraceValues.nrGcsConc, 
            this.gcTraceValues.firstGcId, this.gcTraceValues.lastGcId,
            this.gcTraceValues.startTimeStamp, creationTimeStamp, false, null);
        addSnapshot(ProfilingTraceType.GC_STATISTIC_TRACE, snapshot);
        this.gcTraceValues.config = null;
        this.gcTraceValues.gcType = null;
        this.gcTraceValues.startBookmark = null;
        this.gcTraceValues.durationFull = 0;
        this.gcTraceValues.durationYoung = 0;
        this.gcTraceValues.durationConc = 0;
        this.gcTraceValues.maxDurationFull = 0;
        this.gcTraceValues.maxDurationYoung = 0;
        this.gcTraceValues.maxDurationConc = 0;
        this.gcTraceValues.nrGcsFull = 0;
        this.gcTraceValues.nrGcsYoung = 0;
        this.gcTraceValues.nrGcsConc = 0;
      }
    }
    
    /**
     * Returns every accumulator and the shared method list to the empty state, one block per trace
     * type.
     */
    private void resetValues() {
      this.allocTraceValues.config = null;
      this.allocTraceValues.startBookmark = null;
      this.allocTraceValues.bytes = 0;
      this.allocTraceValues.objects = 0;
      
      this.perfTraceValues.config = null;
      this.perfTraceValues.startBookmark = null;
      this.perfTraceValues.nrOfSamples = 0;
      this.perfTraceValues.runningTime = 0;
      this.perfTraceValues.cpuTime = 0;
      this.perfTraceValues.sleepingTime = 0;
      
      this.mptTraceValues.specList = null;
      this.mptTraceValues.startBookmark = null;
      this.mptTraceValues.nrOfInvocations = 0;
      
      this.ioTraceValues.config = null;
      this.ioTraceValues.startBookmark = null;
      this.ioTraceValues.readBytes = 0;
      this.ioTraceValues.writtenBytes = 0;
      this.ioTraceValues.readDuration = 0;
      this.ioTraceValues.writeDuration = 0;
      
      this.methodsToTrace = null;
      
      this.syncTraceValues.config = null;
      this.syncTraceValues.startBookmark = null;
      this.syncTraceValues.blockedEvents = 0;
      this.syncTraceValues.blockedTime = 0;
      this.syncTraceValues.waitEvents = 0;
      for (int i=0; i<this.syncTraceValues.startBlockedTimes.length; i++) {
        this.syncTraceValues.startBlockedTimes[i] = -1;
      }
      
      this.netTraceValues.config = null;
      this.netTraceValues.startBookmark = null;
      this.netTraceValues.readBytes = 0;
      this.netTraceValues.writtenBytes = 0;
      this.netTraceValues.readDuration = 0;
      this.netTraceValues.writeDuration = 0;
      
      this.gcTraceValues.config = null;
      this.gcTraceValues.gcType = null;
      this.gcTraceValues.startBookmark = null;
      this.gcTraceValues.durationFull = 0;
      this.gcTraceValues.durationYoung = 0;
      this.gcTraceValues.durationConc = 0;
      this.gcTraceValues.maxDurationFull = 0;
      this.gcTraceValues.maxDurationYoung = 0;
      this.gcTraceValues.maxDurationConc = 0;
      this.gcTraceValues.nrGcsFull = 0;
      this.gcTraceValues.nrGcsYoung = 0;
      this.gcTraceValues.nrGcsConc = 0;
    }

    /**
     * Same enable pattern as the other traces.
     */
    public void handle(EnableSynchronizationTraceResponse response) {
      this.syncTraceValues.config = response.getConfiguration();
      if (this.isInSection && syncTraceValues.startBookmark == null) {
        syncTraceValues.startBookmark = reader.createBookmark();
        syncTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Three cases: inside the section the range closes now; after a deferred section end the saved
     * creation time and section-end bookmark are used; otherwise only the per-thread state is
     * cleared.
     */
    public void handle(DisableSynchronizationTraceResponse response) {
      if (this.isInSection) {
        // Inside the section no deferral can be pending, since deferral only happens at the end
        // heartbeat, which also leaves the section.
        assert this.syncTraceValues.creationTimestamp == 0 && this.syncTraceValues.endBookmark == null;
        createSynchronizationSnapshot(response.getTime(), reader.createBookmark());
      } else if (this.syncTraceValues.creationTimestamp != 0) {
        assert this.syncTraceValues.endBookmark != null;
        createSynchronizationSnapshot(this.syncTraceValues.creationTimestamp, this.syncTraceValues.endBookmark);
        this.syncTraceValues.creationTimestamp = 0;
        this.syncTraceValues.endBookmark = null;
      }
      this.syncTraceValues.config = null;
      // Clears both per-thread arrays so no blocked enter survives into a later enable of the sync
      // trace.
      for (int i=0; i<this.syncTraceValues.isBlockedStartInSection.length; i++) {
        this.syncTraceValues.isBlockedStartInSection[i] = false;
        this.syncTraceValues.startBlockedTimes[i] = -1;
      }
    }
    
    /**
     * Monitor and reentrant-lock events share the same enter, entered and exit logic through the
     * handleImpl overloads.
     */
    public void handle(MonitorEnterEvent event) {
      handleImpl(event);
    }
    
    /**
     * Records the start of a blocked enter per thread, with accumulated safepoint time subtracted
     * so pauses are left out; the flag notes whether the enter happened inside the section.
     */
    private void handleImpl(SyncEnterEvent event) {
      // An enter at time 1000 with 100 of accumulated safepoint time stores 900.
      this.syncTraceValues.startBlockedTimes[event.getThreadIndex()] = event.getTimeStamp() - event.getCumulatedSafepointTime();
      this.syncTraceValues.isBlockedStartInSection[event.getThreadIndex()] = this.isInSection;
    }
    
    public void handle(MonitorEnteredEvent event) {
      handleImpl(event);
    }
    
    /**
     * Completes a blocked enter: it counts if the section is open or the enter began while a
     * section was open.
     */
    private void handleImpl(SyncEnteredEvent event) {
      char threadIndex = event.getThreadIndex();
      // Outside the section only threads marked at section start or by an enter inside it are
      // accepted; this lets blocked enters pending at the end heartbeat finish during the deferred
      // reading.
      if (!this.isInSection && !this.syncTraceValues.isBlockedStartInSection[threadIndex]) {
        return;
      }
      // A -1 start means no enter was recorded for this thread since the last exit or reset, so
      // there is nothing to measure.
      if (this.syncTraceValues.startBlockedTimes[threadIndex] == -1) {
        // no stored matching blocked start
        return;
      }
      this.syncTraceValues.blockedEvents++;
      // Continuing the enter example, entered at 1500 with 150 of safepoint time gives 1350 minus
      // 900, adding 450 to blockedTime.
      this.syncTraceValues.blockedTime += (event.getTimeStamp() - event.getCumulatedSafepointTime() - this.syncTraceValues.startBlockedTimes[threadIndex]);
      // Clearing the flag keeps a later entered event for this thread outside the section from
      // counting the same start again.
      this.syncTraceValues.isBlockedStartInSection[threadIndex] = false;
    }

    /**
     * Counts wait entries inside the section only; wait exits are not measured.
     */
    public void handle(MonitorWaitEnterEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.syncTraceValues.waitEvents++;
    }

    public void handle(MonitorWaitExitEvent event) {
    }

    public void handle(MonitorExitEvent event) {
      handleImpl(event);
    }
    
    /**
     * An exit ends any pending blocked enter for the thread, so a later entered event without a
     * new enter is skipped.
     */
    private void handleImpl(SyncExitEvent event) {
      this.syncTraceValues.startBlockedTimes[event.getThreadIndex()] = -1;
      this.syncTraceValues.isBlockedStartInSection[event.getThreadIndex()] = false;
    }

    public void handle(MonitorNotifyEvent event) {
    }

    public void handle(MonitorNotifyAllEvent event) {
    }

    public void handle(ObjectIdentificationEvent event) {
    }

    public void handle(ReentrantLockEnterEvent event) {
      handleImpl(event);
    }

    public void handle(ReentrantLockEnteredEvent event) {
      handleImpl(event);
    }

    public void handle(ReentrantLockExitEvent event) {
      handleImpl(event);
    }
    
    /**
     * Same enable pattern as the other traces.
     */
    public void handle(EnableNetworkTraceResponse response) {
      this.netTraceValues.config = response.getConfiguration();
      if (this.isInSection && netTraceValues.startBookmark == null) {
        netTraceValues.startBookmark = reader.createBookmark();
        netTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Closes the running network range inside the section.
     */
    public void handle(DisableNetworkTraceResponse response) {
      if (this.isInSection) {
        createNetworkSnapshot(response.getTime());
      }
      this.netTraceValues.config = null;
    }
    
    public void handle(SocketOpenEvent event) {
      // not handled
    }
    
    public void handle(SocketBindEvent event) {
      // not handled
    }
    
    public void handle(SocketConnectEvent event) {
      // not handled
    }
    
    public void handle(SocketAcceptEvent event) {
      // not handled
    }
    
    /**
     * Plain socket reads add their byte count and duration inside the section.
     */
    public void handle(SocketReadEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.netTraceValues.readBytes += event.getNrOfReadBytes();
      this.netTraceValues.readDuration += event.getDuration();
    }
    
    /**
     * Directed reads are counted exactly like plain socket reads by delegating through the cast.
     */
    public void handle(DirectedSocketReadEvent event) {
      handle((SocketReadEvent)event);
    }
    
    
    /**
     * Plain socket writes add their byte count and duration inside the section.
     */
    public void handle(SocketWriteEvent event) {
      if (!this.isInSection) {
        return;
      }
      this.netTraceValues.writtenBytes += event.getNrOfWrittenBytes();
      this.netTraceValues.writeDuration += event.getDuration();
    }
    
    /**
     * Directed writes are counted exactly like plain socket writes.
     */
    public void handle(DirectedSocketWriteEvent event) {
      handle((SocketWriteEvent)event);
    }
    
    public void handle(SocketCloseEvent event) {
      // not handled
    }
  }
  
  /**
   * Runs one pass over the stream from the event reader's current position and fills the snapshot
   * map; IOException from reading is passed to the caller.
   */
  public void create(ProgressReporter reporter) throws IOException {
    ProfilingReader reader = controller.getProfilingSession().getResourceManager().getEventReader();
    EventHandler eventHandler = new EventHandler(reader, reporter);
    // Registering only the requested trace types keeps the others' events away from the handler,
    // so their accumulators stay empty.
    if (requestedSnapshots.contains(ProfilingTraceType.ALLOCATION_TRACE)) {
      reader.registerAllocationEventHandler(eventHandler);
    }
    if (requestedSnapshots.contains(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)) {
      reader.registerTimeBasedSamplingEventHandler(eventHandler);
    }
    if (requestedSnapshots.contains(ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
      reader.registerMethodParameterEventHandler(eventHandler);
    }
    if (requestedSnapshots.contains(ProfilingTraceType.IO_TRACE)) {
      reader.registerIOEventHandler(eventHandler);
    }
    if (requestedSnapshots.contains(ProfilingTraceType.SYNCHRONIZATION_TRACE)) {
      reader.registerSynchronizationEventHandler(eventHandler);
    }
    if (requestedSnapshots.contains(ProfilingTraceType.NETWORK_TRACE)) {
      reader.registerNetworkEventHandler(eventHandler);
    }
    if (requestedSnapshots.contains(ProfilingTraceType.GC_STATISTIC_TRACE)) {
      reader.registerGcEventHandler(eventHandler);
    }
    // Method-to-trace and heartbeat handlers are always registered, since the heartbeats drive the
    // section and the method lists feed several traces.
    reader.registerMethodToTraceHandler(eventHandler);
    reader.registerHeartBeatEventHandler(eventHandler);
    if (reporter != null) {
      // Progress is reported against the end heartbeat count, and the handler then reports each
      // heartbeat count as it arrives.
      reporter.report(0, this.endHeartBeatPacketIndex);
    }
    // The stop and cancel checks run before each packet is read, so the loop ends as soon as a
    // processed packet sets the stop flag.
    do {
      if (eventHandler.stop()) {
        break;
      }
      if (reporter != null && reporter.isCancelled()) {
        break;
      } 
    } while (reader.nextPacket() != null);
    // Runs after every exit path of the loop, including cancellation, so a deferred sync snapshot
    // is still built.
    eventHandler.finish();
  }
  
  /**
   * Always returns a new array; for ALL_TRACES the lists of all types are joined in the map's
   * iteration order, which a HashMap does not define.
   */
  public Snapshot[] getSnapshots(ProfilingTraceType type) {
    ArrayList<Snapshot> retSnapshots = null;
    if (type == ProfilingTraceType.ALL_TRACES) {
      retSnapshots = new ArrayList<Snapshot>();
      for (ArrayList<Snapshot> snapshotList : this.snapshots.values()) {
        retSnapshots.addAll(snapshotList);
      }
    } else {
      retSnapshots = this.snapshots.get(type);
    }
    // A type with no snapshots, or an empty map, yields an empty array rather than null.
    if (retSnapshots == null) {
      return new Snapshot[0];
    }
    Snapshot[] retValue = new Snapshot[retSnapshots.size()];
    retValue = retSnapshots.toArray(retValue);
    return retValue;
  }
  
  /**
   * Creates the list for a type on first use; snapshots keep the order in which they were built.
   */
  private void addSnapshot(ProfilingTraceType type, Snapshot snapshot) {
    ArrayList<Snapshot> typeSnapshots = this.snapshots.get(type);
    if (typeSnapshots == null) {
      typeSnapshots = new ArrayList<Snapshot>();
      this.snapshots.put(type, typeSnapshots);
    }
    typeSnapshots.add(snapshot);
  }
}
