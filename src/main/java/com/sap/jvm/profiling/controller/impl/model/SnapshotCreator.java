/*
 * Reads a recorded profiling event stream and builds summary snapshots for a window of heartbeat
 * packets, one per requested trace kind for each enabled period that overlaps the window. The
 * constructor fixes the window and the set of requested kinds. create() registers the inner
 * EventHandler with the session's reader, pulls packets until the handler signals the window end,
 * a reporter cancels or the stream runs out, and then calls finish(); getSnapshots() returns what
 * was collected. EventHandler counts heartbeats to tell when the window is open. It opens a
 * per-kind period at an enable response or at window start, sums that kind's counters from events,
 * and closes the period at a disable response or the window's last heartbeat. Synchronization
 * snapshots can be held back past the window end so that blocks begun inside it can still finish.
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
import com.sap.jvm.profiling.net.event.SocketConnectFailureEvent;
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
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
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
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Call create before getSnapshots; until create has filled the map, every type yields an empty
 * array.
 */
public final class SnapshotCreator {
  private final ControllerImpl controller;
  /**
   * Heartbeat count at which the window opens. Heartbeats are counted from 1, so 0 means the
   * window is open from the first packet read.
   */
  private final long startHeartBeatPacketIndex;
  /**
   * Heartbeat count at which every requested kind is closed and reading is asked to stop; also the
   * total given to the progress reporter.
   */
  private final long endHeartBeatPacketIndex;
  /**
   * Finished snapshots per trace type, in the order they were closed; a type has no entry until
   * its first snapshot is added.
   */
  private final Map<ProfilingTraceType, ArrayList<Snapshot>> snapshots;
  private final SnapshotFactory snapshotFactory;
  /**
   * Requested trace types with ALL_TRACES already expanded; decides which handlers create
   * registers, which kinds the window-opening heartbeat bookmarks and which the end heartbeat
   * closes.
   */
  private Set<ProfilingTraceType> requestedSnapshots;
  
  public SnapshotCreator(
      ControllerImpl controller, ProfilingTraceType[] types, long startHeartBeatPacketIndex, long endHeartBeatPacketIndex) {
    super();
    this.controller = controller;
    this.startHeartBeatPacketIndex = startHeartBeatPacketIndex;
    this.endHeartBeatPacketIndex = endHeartBeatPacketIndex;
    this.snapshots = new HashMap<ProfilingTraceType, ArrayList<Snapshot>>();
    this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    this.requestedSnapshots = new HashSet<ProfilingTraceType>();
    for (int i = 0; i < types.length; i++) {
      // ALL_TRACES expands to seven kinds and GC_TRACE is not among them, so GC snapshots are
      // built only when GC_TRACE is passed itself; duplicates collapse in the set.
      if (types[i] == ProfilingTraceType.ALL_TRACES) {
        this.requestedSnapshots.add(ProfilingTraceType.ALLOCATION_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.METHOD_PARAMETER_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.IO_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.SYNCHRONIZATION_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.NETWORK_TRACE);
        this.requestedSnapshots.add(ProfilingTraceType.THREAD_DUMP_TRACE);
      } else {
        this.requestedSnapshots.add(types[i]);
      }
    }
  }

  /**
   * Registers the handler for each requested kind plus the heartbeat and method-to-trace
   * callbacks, then pulls packets while the registered handlers react to them. Reading ends at the
   * first of these: the handler's stop flag, reporter cancellation, or a null packet at end of
   * stream. finish runs after the loop however it ended, but not when nextPacket throws.
   */
  public void create(ProgressReporter reporter) throws IOException {
    // The EventHandler gets this same reader, so the bookmarks it takes mark positions in the
    // stream being read here.
    ProfilingReader reader = this.controller.getProfilingSession().getResourceManager().getEventReader();
    EventHandler eventHandler = new EventHandler(reader, reporter);
    // Each kind's handler is registered only when that kind was requested.
    if (this.requestedSnapshots.contains(ProfilingTraceType.ALLOCATION_TRACE)) {
      reader.registerAllocationEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)) {
      reader.registerTimeBasedSamplingEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
      reader.registerMethodParameterEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.IO_TRACE)) {
      reader.registerIOEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.SYNCHRONIZATION_TRACE)) {
      reader.registerSynchronizationEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.NETWORK_TRACE)) {
      reader.registerNetworkEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.GC_TRACE)) {
      reader.registerGcEventHandler(eventHandler);
    }
    if (this.requestedSnapshots.contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
      reader.registerThreadDumpEventHandler(eventHandler);
    }
    

    // Registered whatever kinds were requested: heartbeats open and close the window and drive
    // progress, and method-to-trace events fill the list passed into allocation, hotspot and
    // method parameter snapshots.
    reader.registerMethodToTraceHandler(eventHandler);
    reader.registerHeartBeatEventHandler(eventHandler);

    // Starts progress at 0 out of the end heartbeat index; the heartbeat handler then reports each
    // count.
    if (reporter != null) {
      reporter.report(0, endHeartBeatPacketIndex);
    }
    
    // the registered handlers do all the work while the packets are read
    while (!eventHandler.stop() && (reporter == null || !reporter.isCancelled()) && reader.nextPacket() != null) {
      
    }
    // Builds what is still pending after reading stops: a synchronization snapshot held back at
    // the window end, and a GC snapshot whose trace was still enabled.
    eventHandler.finish();
  }
  
  /**
   * Builds a new array on each call. For ALL_TRACES the lists of all types are joined; the types
   * come in HashMap iteration order and each type's snapshots in the order they were closed.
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
    // A type that never closed a snapshot has no map entry, and it yields an empty array rather
    // than null.
    if (retSnapshots == null) {
      return new Snapshot[0];
    }
    Snapshot[] retValue = new Snapshot[retSnapshots.size()]; 
    retValue = retSnapshots.toArray(retValue);
    return retValue;
  }
  
  /**
   * Appends to the type's list and creates the list on first use, so snapshots keep the order in
   * which the handler closed them.
   */
  private void addSnapshot(ProfilingTraceType type, Snapshot snapshot) {
    ArrayList<Snapshot> typeSnapshots = this.snapshots.get(type);
    if (typeSnapshots == null) {
      typeSnapshots = new ArrayList<Snapshot>();
      this.snapshots.put(type, typeSnapshots);
    }
    typeSnapshots.add(snapshot);
  }
  
  /**
   * Common start of an open period. startBookmark is null while no period is open, and the enable
   * handlers, the window-opening heartbeat and the create methods all test it.
   */
  abstract private class AbstractTraceValues {
    public Bookmark startBookmark;
    public long     startTimeStamp;
  }

  /**
   * Running totals for one allocation period. objects and bytes are summed from allocation events;
   * specs comes from the MPT variants of the enable response.
   */
  private class AllocationTraceValues extends AbstractTraceValues {
    public AllocationTraceConfiguration config;
    public long                         objects;
    public long                         bytes;
    public long                         invocations;
    public List<MethodParameterSpec>    specs;
  }
  
  /**
   * Running totals for one hotspot sampling period; the time fields are summed per sampled thread
   * from sampling events.
   */
  private class PerformanceHotspotTraceValues extends AbstractTraceValues {
    public TimeBasedSamplingConfiguration config;
    public long                           nrOfSamples;
    public long                           runningTime;
    public long                           cpuTime;
    public long                           sleepingTime;
    public long                           invocations;
    public List<MethodParameterSpec>      specs;
  }
  
  /**
   * specList also serves as the on-flag for this kind. It is set by the enable response and
   * cleared by the disable response and by reset, and the window-opening heartbeat tests it in
   * place of a config.
   */
  private class MethodParameterTraceValues extends AbstractTraceValues {
    public List<MethodParameterSpec> specList;
    public long                      nrOfInvocations;
  }
  
  /**
   * Read and write byte counts and durations, summed from file events during an open IO period.
   */
  private class IOTraceValues extends AbstractTraceValues {
    public IOTraceConfiguration config;
    public long                 readBytes;
    public long                 writtenBytes;
    public long                 readDuration;
    public long                 writeDuration;
  }
  
  /**
   * Blocking statistics for one synchronization period. creationTimestamp and endBookmark hold a
   * snapshot that was closed at the window end but not yet built.
   */
  private class SynchronizationTraceValues extends AbstractTraceValues {
    public SynchronizationTraceConfiguration config;
    public long                              blockedTime;
    public long                              blockedEvents;
    public long                              waitEvents;
    /**
     * Both arrays are indexed by the char thread index, and 65536 covers every char value.
     * startBlockedTimes holds the safepoint-adjusted time of a thread's pending enter, or -1 when
     * none is pending.
     */
    public long[]                            startBlockedTimes = new long[65536];
    /**
     * True when the thread's pending enter belongs to the current period; this lets a block that
     * began in the window be counted when it ends after the window has closed.
     */
    public boolean[]                         isBlockedStartInSection = new boolean[65536]; 

    /**
     * Non-zero only while a synchronization snapshot is deferred past the window end; finish and
     * the disable response build it and set this back to 0.
     */
    public long                              creationTimestamp;
    public Bookmark                          endBookmark;
  }
  
  private class NetworkTraceValues extends AbstractTraceValues {
    public NetworkTraceConfiguration config;
    public long                 readBytes;
    public long                 writtenBytes;
    public long                 readDuration;
    public long                 writeDuration;
  }
  
  /**
   * gcType is taken from the first statistic seen, and properties aggregates the statistics; both
   * stay null until a statistic arrives in the window.
   */
  private class GcTraceValues extends AbstractTraceValues {
    public GcTraceConfiguration config;
    public GcType gcType;
    private GcSnapshotProperties properties;
    /**
     * Largest statistic timestamp seen; finish uses it as the creation time when the stream ends
     * with GC still enabled.
     */
    public long lastEventTimeStamp;
  }
  
  /**
   * Thread dumps collected in the window. lastTimestamp is the time of the newest dump and
   * normally becomes the snapshot's end time.
   */
  private class ThreadDumpTraceValues extends AbstractTraceValues {
    public ThreadDumpConfiguration config;
    public long lastTimestamp;
    public List<ThreadDump> dumps = new ArrayList<ThreadDump>();
    
    /**
     * Clears the period, the dumps and the config. It is called after a snapshot and by the
     * last-dumps event, so a later period starts empty.
     */
    public void reset() {
      this.startBookmark = null;
      this.dumps.clear();
      this.lastTimestamp = 0;
      this.config = null;
    }
  }
  
  /**
   * A single object receives every kind of callback, so the window state (isInSection, heartbeat
   * count, stop flag) is shared by all trace kinds. Each kind keeps its own values object: enable
   * responses open a period, events add to it, and disable responses or the end heartbeat turn it
   * into a snapshot through the create methods.
   */
  private class EventHandler
    implements HeartBeatEventHandler, 
               AllocationEventHandler,
               TimeBasedSamplingEventHandler,
               MethodParameterEventHandler,
               IOEventHandler,
               MethodToTraceHandler,
               SynchronizationEventHandler,
               NetworkEventHandler, 
               GcEventHandler,
               ThreadDumpEventHandler {

    private AllocationTraceValues              allocTraceValues;
    private PerformanceHotspotTraceValues      perfTraceValues;
    private MethodParameterTraceValues         mptTraceValues;
    private IOTraceValues                      ioTraceValues;
    private SynchronizationTraceValues         syncTraceValues;
    private NetworkTraceValues                 netTraceValues;
    private GcTraceValues                      gcTraceValues;
    private ThreadDumpTraceValues              threadDumpTraceValues;

    /**
     * Shared by allocation, hotspot and method parameter traces. Any of their MPT-style enable
     * responses replaces it with an empty list, their disable responses set it to null, and each
     * of the three snapshot kinds receives the current list.
     */
    public List<MethodParameterMethodToTraceEvent> methodsToTrace;
    private ProfilingReader reader;
    /**
     * True while events fall inside the heartbeat window; events and disable responses outside it
     * are ignored. It starts false unless the start index is 0, and it is cleared again only when
     * a synchronization snapshot is deferred.
     */
    private boolean         isInSection;
    /**
     * Number of heartbeats handled so far; it starts at 0 and is compared against the window
     * bounds.
     */
    private long            currentHeartBeatPacketIndex;
    /**
     * Read by create's loop through stop(). It is set at the end heartbeat and cleared there again
     * when synchronization is deferred.
     */
    private boolean         stopReading;
    private ProgressReporter reporter;
    public final Bookmark overallStartBookmark;
    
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
      this.threadDumpTraceValues = new ThreadDumpTraceValues();
      
      // With a start index of 0 the window is open from the beginning. Enable responses read
      // before the first heartbeat then open periods at once, and the heartbeat's window-opening
      // check never runs.
      if (SnapshotCreator.this.startHeartBeatPacketIndex == 0) {
        this.isInSection = true;
      }
      // -1 marks that no enter is pending for a thread; the entered handler tests this before
      // adding a blocked time.
      for (int i = 0; i < this.syncTraceValues.startBlockedTimes.length; ++i) {
        this.syncTraceValues.startBlockedTimes[i] = -1;
      }
      // Taken before create's loop reads any packet; it is passed with the current position to
      // each synchronization snapshot as its overall range.
      this.overallStartBookmark = reader.createBookmark();
    }

    @SuppressWarnings("deprecation")
    public void finish() {
      // A non-zero creationTimestamp means the end heartbeat deferred the synchronization snapshot
      // and no disable response arrived before reading stopped; the snapshot is built with the
      // time and bookmark recorded then.
      if (this.syncTraceValues.creationTimestamp != 0) {
        assert this.syncTraceValues.endBookmark != null;
        createSynchronizationSnapshot(this.syncTraceValues.creationTimestamp, this.syncTraceValues.endBookmark);
        this.syncTraceValues.creationTimestamp = 0;
        this.syncTraceValues.endBookmark = null;
      }
      // Only when GC was requested and is still enabled. The creation time is the newest statistic
      // timestamp seen while the window was open.
      if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.GC_TRACE) &&
          this.gcTraceValues.config != null) {
        createGcSnapshot(this.gcTraceValues.lastEventTimeStamp);
      }
    }
    public boolean stop() {
      return stopReading;
    }
    
    /**
     * Stores the configuration so that a later window-opening heartbeat knows allocation tracing
     * is on. Inside the window it also opens a period unless one is already open.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableAllocationTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.allocTraceValues.startBookmark == null) {
        this.allocTraceValues.startBookmark = this.reader.createBookmark();
        this.allocTraceValues.startTimeStamp = response.getTime();
      }
    }

    /**
     * Handled exactly like the plain allocation enable response.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableAdaptiveAllocationTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.allocTraceValues.startBookmark == null) {
        this.allocTraceValues.startBookmark = this.reader.createBookmark();
        this.allocTraceValues.startTimeStamp = response.getTime();
      }
    }

    
    /**
     * Closes the open period at the response time, but only inside the window. The config is
     * cleared either way, so a later window start does not reopen the period.
     */
    public void handle(DisableAllocationTraceResponse response) {
      if (isInSection) {
        createAllocSnapshot(response.getTime());
      }
      this.allocTraceValues.config = null;
    }
    
    /**
     * Opens a period like the plain variant, and also stores the parameter specs and starts a new,
     * empty method-to-trace list, dropping any list collected before.
     */
    public void handle(EnableAllocationMptTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      this.allocTraceValues.specs = response.getParameterSpecs();
      this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && this.allocTraceValues.startBookmark == null) {
        this.allocTraceValues.startBookmark = this.reader.createBookmark();
        this.allocTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    public void handle(EnableAdaptiveAllocationMptTraceResponse response) {
      this.allocTraceValues.config = response.getConfiguration();
      this.allocTraceValues.specs = response.getParameterSpecs();
      this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && this.allocTraceValues.startBookmark == null) {
        this.allocTraceValues.startBookmark = this.reader.createBookmark();
        this.allocTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Closes the period like the plain disable, then drops the method-to-trace list. The hotspot
     * and method parameter traces share that list, so it is gone for them too.
     */
    public void handle(DisableAllocationMptTraceResponse response) {
      if (isInSection) {
        createAllocSnapshot(response.getTime());
      }
      this.allocTraceValues.config = null;
      this.methodsToTrace = null;
    }

    /**
     * Adds the allocation count, and the count times the size: for example, 3 allocations of 16
     * bytes add 3 objects and 48 bytes. Events outside the window are dropped.
     */
    public void handle(AllocationEvent event) {
      if (this.isInSection == false) {
        return;
      }
      this.allocTraceValues.objects += event.getNrOfAllocations();
      this.allocTraceValues.bytes += event.getNrOfAllocations() * event.getSize();
    }

    /**
     * Heartbeat configuration responses carry nothing these snapshots use.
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
     * Counts heartbeats and reports progress. It opens the window when the count first falls in
     * range, and at the end count it closes every requested kind.
     */
    @SuppressWarnings("deprecation")
    public void handle(HeartBeatEvent event) {
      // Pre-increment, so the first heartbeat has count 1.
      ++currentHeartBeatPacketIndex;
      if (reporter != null) {
        reporter.report(currentHeartBeatPacketIndex);
      }
      if (this.isInSection == false) {
        // With start 3 and end 5, heartbeats 1 and 2 leave the window closed, heartbeat 3 opens it
        // and bookmarks each kind already enabled, and heartbeat 5 closes it below. Once the
        // window is open, this check is skipped.
        if (currentHeartBeatPacketIndex >= SnapshotCreator.this.startHeartBeatPacketIndex &&
            currentHeartBeatPacketIndex <= SnapshotCreator.this.endHeartBeatPacketIndex) {
          this.isInSection = true;
          // A kind gets a period opened at the heartbeat's time only if an earlier response
          // enabled it and it was requested; kinds enabled later open at their own enable
          // response.
          if (this.allocTraceValues.config != null && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.ALLOCATION_TRACE)) {
            this.allocTraceValues.startBookmark = this.reader.createBookmark();
            this.allocTraceValues.startTimeStamp = event.getTimeMillis();
          }
          if (this.perfTraceValues.config != null && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)) {
            this.perfTraceValues.startBookmark = this.reader.createBookmark();
            this.perfTraceValues.startTimeStamp = event.getTimeMillis();
          }
          if (this.mptTraceValues.specList != null  && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
            this.mptTraceValues.startBookmark = this.reader.createBookmark();
            this.mptTraceValues.startTimeStamp = event.getTimeMillis();
          }
          if (this.ioTraceValues.config != null  && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.IO_TRACE)) {
            this.ioTraceValues.startBookmark = this.reader.createBookmark();
            this.ioTraceValues.startTimeStamp = event.getTimeMillis();
          }
          if (this.syncTraceValues.config != null  && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.SYNCHRONIZATION_TRACE)) {
            this.syncTraceValues.startBookmark = this.reader.createBookmark();
            this.syncTraceValues.startTimeStamp = event.getTimeMillis();
            // Marks every thread as belonging to this period, which keeps blocks still pending at
            // the window end countable during the deferral below. A block that began before the
            // window is measured from its earlier enter.
            for (int i = 0; i < this.syncTraceValues.isBlockedStartInSection.length; ++i) {
              this.syncTraceValues.isBlockedStartInSection[i] = true;
            }
          }
          if (this.netTraceValues.config != null  && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.NETWORK_TRACE)) {
            this.netTraceValues.startBookmark = this.reader.createBookmark();
            this.netTraceValues.startTimeStamp = event.getTimeMillis();
          }
          if (this.gcTraceValues.config != null && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.GC_TRACE)) {
            this.gcTraceValues.startBookmark = this.reader.createBookmark();
            this.gcTraceValues.startTimeStamp = event.getTimeMillis();
          }
          if (this.threadDumpTraceValues.config != null && SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
            this.threadDumpTraceValues.startBookmark = this.reader.createBookmark();
            this.threadDumpTraceValues.startTimeStamp = event.getTimeMillis();
          }
        }
      }
      // At the end count, each requested kind is closed at this heartbeat's time and the stop flag
      // is set. Each create method does nothing for a kind that has no open period.
      if (this.currentHeartBeatPacketIndex == SnapshotCreator.this.endHeartBeatPacketIndex) {
        this.stopReading = true;
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.ALLOCATION_TRACE)) {
          createAllocSnapshot(event.getTimeMillis());
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)) {
          createPerformanceSnapshot(event.getTimeMillis());
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
          createMethodParameterSnapshot(event.getTimeMillis());
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.IO_TRACE)) {
          createIOSnapshot(event.getTimeMillis());
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.SYNCHRONIZATION_TRACE)) {
          // With synchronization still enabled, the snapshot is deferred. Its time and end
          // position are recorded and the window is closed, so only blocks already pending can
          // still add time. The disable response or finish builds the snapshot later.
          if (this.syncTraceValues.config != null) {
            assert this.syncTraceValues.creationTimestamp == 0;
            this.syncTraceValues.creationTimestamp = event.getTimeMillis();
            this.syncTraceValues.endBookmark = this.reader.createBookmark();
            // Nothing sets the flag again afterwards, so the rest of the stream is read unless the
            // reporter cancels.
            this.stopReading = false;
            this.isInSection = false;
          } else {
            // Synchronization is not enabled at the end, so any period still open is closed here,
            // with the current position as the section end.
            createSynchronizationSnapshot(event.getTimeMillis(), this.reader.createBookmark());
          }
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.NETWORK_TRACE)) {
          createNetworkSnapshot(event.getTimeMillis());
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.GC_TRACE)) {
          createGcSnapshot(event.getTimeMillis());
        }
        if (SnapshotCreator.this.requestedSnapshots.contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
          createThreadDumpSnapshot(event.getTimeMillis());
        }
      }
    }

    /**
     * Opens a hotspot period in the same way the allocation enable response does.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableTimeBasedSamplingResponse response) {
      this.perfTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.perfTraceValues.startBookmark == null) {
        this.perfTraceValues.startBookmark = this.reader.createBookmark();
        this.perfTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    
    /**
     * Closes the hotspot period inside the window and clears its config either way.
     */
    public void handle(DisableTimeBasedSamplingResponse response) {
      if (isInSection) {
        createPerformanceSnapshot(response.getTime());
      }
      this.perfTraceValues.config = null;
    }
    
    /**
     * Takes the sampling configuration from the MPT response and starts a new shared
     * method-to-trace list, as the allocation MPT enable does.
     */
    public void handle(EnableTimeBasedSamplingMptResponse response) {
      this.perfTraceValues.config = response.getTbsConfiguration();
      this.perfTraceValues.specs = response.getParameterSpecs();
      this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && this.perfTraceValues.startBookmark == null) {
        this.perfTraceValues.startBookmark = this.reader.createBookmark();
        this.perfTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Besides closing the period, this drops the shared method-to-trace list.
     */
    public void handle(DisableTimeBasedSamplingMptResponse response) {
      if (isInSection) {
        createPerformanceSnapshot(response.getTime());
      }
      this.perfTraceValues.config = null;
      this.methodsToTrace = null;
    }   
    
    /**
     * Closes the method parameter period inside the window, then clears the spec list that marks
     * the kind as enabled, along with the shared method list.
     */
    public void handle(DisableMethodParameterTraceResponse response) {
      if (isInSection) {
        createMethodParameterSnapshot(response.getTime());
      }
      this.mptTraceValues.specList = null;
      this.methodsToTrace = null;
    }
    
    /**
     * The spec list both configures this kind and switches it on; a new shared method-to-trace
     * list starts here.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableMethodParameterTraceResponse response) {
      this.mptTraceValues.specList = response.getParameterSpecs();
      this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
      if (this.isInSection && this.mptTraceValues.startBookmark == null) {
        this.mptTraceValues.startBookmark = this.reader.createBookmark();
        this.mptTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Each entry inside the window counts as one invocation. Exits are not counted, so an entry
     * without a matching exit still counts.
     */
    public void handle(MethodParameterEntryEvent event) {
      if (this.isInSection == false) {
        return;
      }
      ++this.mptTraceValues.nrOfInvocations;
    }
    public void handle(MethodParameterExitEvent event) {
    }
    /**
     * Collected even outside the window once an MPT-style enable has created the list, so methods
     * announced before the window opens still reach the snapshot.
     */
    public void handle(MethodParameterMethodToTraceEvent event) {
      if (this.methodsToTrace != null) {
        this.methodsToTrace.add(event);
      }
    }
    public void handle(MethodParameterApplyErrorEvent event) {
    }
    public void handle(MethodParameterNearMissEvent event) {
    }
    public boolean providesReturnValuesInEntryEvents() {
      return false;
    }
    /**
     * The assertion marks this call as unexpected while the handler answers false above; with
     * assertions off it returns null.
     */
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
      assert false;
      return null;
    }
    
    /**
     * Opens an IO period in the same way as the other enable responses.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableIOTraceResponse response) {
      this.ioTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.ioTraceValues.startBookmark == null) {
        this.ioTraceValues.startBookmark = this.reader.createBookmark();
        this.ioTraceValues.startTimeStamp = response.getTime();
      }
    }

    /**
     * Closes the IO period inside the window; the config is cleared either way.
     */
    public void handle(DisableIOTraceResponse response) {
      if (isInSection) {
        createIOSnapshot(response.getTime());
      }
      this.ioTraceValues.config = null;
    }
    public void handle(FileOpenEvent event) {
    }
    public void handle(FileNotFoundEvent event) {
    }
    /**
     * Sums the bytes and durations of reads inside the window. For example, reads of 100 and 50
     * bytes taking 2 and 3 add 150 bytes and 5 to the read duration.
     */
    public void handle(FileReadEvent event) {
      if (this.isInSection == false) {
        return;
      }
      this.ioTraceValues.readBytes += event.getNrOfReadBytes();
      this.ioTraceValues.readDuration += event.getDuration();
    }
    /**
     * Write counterpart of the read handler, adding to the written bytes and write duration.
     */
    public void handle(FileWriteEvent event) {
      if (this.isInSection == false) {
        return;
      }
      this.ioTraceValues.writtenBytes += event.getNrOfWrittenBytes();
      this.ioTraceValues.writeDuration += event.getDuration();
    }
    public void handle(FileCloseEvent event) {
    }
    
    /**
     * Counts one sample per event and splits it by thread. Sleeping threads add the elapsed time
     * to sleeping time; the others add it to running time and their own CPU time to CPU time. With
     * three threads, elapsed 10, one sleeping and CPU times 4 and 6 for the others, sleeping grows
     * by 10, running by 20 and CPU by 10.
     */
    public void handle(TimeBasedSamplingEvent event) {
      if (this.isInSection == false) {
        return;
      }
      ++perfTraceValues.nrOfSamples;
      for (int i = 0; i < event.getNrOfThreads(); ++i) {
        if (event.isSleeping(i)) {
          this.perfTraceValues.sleepingTime += event.getElapsedTime();
        } else {
          this.perfTraceValues.runningTime += event.getElapsedTime();
          this.perfTraceValues.cpuTime += event.getElapsedCpuTime(i);
        }
      }
    }
    
    /**
     * Opens a GC period. Its config is what finish checks to decide whether a GC snapshot was left
     * open at the end of the stream.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableGcStatisticResponse response) {
      this.gcTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.gcTraceValues.startBookmark == null) {
        this.gcTraceValues.startBookmark = this.reader.createBookmark();
        this.gcTraceValues.startTimeStamp = response.getTime();
      }
    }

    /**
     * Closes the GC period inside the window and clears the config, which also keeps finish from
     * building the snapshot again.
     */
    @SuppressWarnings("deprecation")
    public void handle(DisableGcStatisticResponse response) {
      if (isInSection) {
        createGcSnapshot(response.getTime());
      }
      this.gcTraceValues.config = null;
    }

    /**
     * Inside the window, fixes the GC type from the first statistic, keeps the newest timestamp,
     * and folds each statistic into properties that are created on first use.
     */
    public void handle(GcStatistic event) {
      if (this.isInSection == false) {
        return;
      }
      if (this.gcTraceValues.gcType == null) {
        this.gcTraceValues.gcType = event.getGcType();
      } else {
        /*
         * Assert for consistency:
         * We expect, that only one GC type will occur in the recordings.
         */
        assert this.gcTraceValues.gcType == event.getGcType();
      }
      // Uses the maximum rather than the last value, so a statistic read out of timestamp order
      // cannot move the stored time backwards.
      this.gcTraceValues.lastEventTimeStamp = Math.max(
          this.gcTraceValues.lastEventTimeStamp, event.getTimestamp());
      // Properties are built from the first statistic's GC type; reset clears them, so the next
      // period starts fresh.
      if (this.gcTraceValues.properties == null) {
        this.gcTraceValues.properties = new GcSnapshotProperties(
            event.getGcType());
      }
      this.gcTraceValues.properties.update(event);
    }
    
    /**
     * Builds a snapshot only while a period is open. The end bookmark is the reader's current
     * position, the id is the next free one in the allocation model's store, and the resource name
     * is the snapshot element followed by an end tag. The snapshot is filed under ALLOCATION_TRACE
     * and the allocation totals are reset.
     */
    private void createAllocSnapshot(long creationTimeStamp) {
      if (this.allocTraceValues.startBookmark != null) {
        Bookmark endBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getAllocationModel().getSnapshotStore().getNextFreeSnapshotId();
        Elements.AllocationSnapshotElement element = new Elements.AllocationSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        AllocationSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createAllocationSnapshot(snapshotId, resourceName, null,
              allocTraceValues.startBookmark, endBookmark, allocTraceValues.config, allocTraceValues.objects, allocTraceValues.bytes,
              allocTraceValues.invocations, allocTraceValues.specs, methodsToTrace, allocTraceValues.startTimeStamp, creationTimeStamp, 
              false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.ALLOCATION_TRACE, snapshot);

        resetValues(ProfilingTraceType.ALLOCATION_TRACE);
      }
    }

    /**
     * Same steps as createAllocSnapshot, using the hotspot model's store and the sampling totals.
     */
    private void createPerformanceSnapshot(long creationTimeStamp) {
      if (this.perfTraceValues.startBookmark != null) {
        Bookmark endBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getPerformanceHotspotModel().getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement element =
          new com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        PerformanceHotspotSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createPerformanceHotspotSnapshot(snapshotId, resourceName, null,
              perfTraceValues.startBookmark, endBookmark, perfTraceValues.config, perfTraceValues.nrOfSamples,
              perfTraceValues.runningTime, perfTraceValues.cpuTime, perfTraceValues.sleepingTime,
              perfTraceValues.invocations, perfTraceValues.specs, methodsToTrace, perfTraceValues.startTimeStamp, 
              creationTimeStamp, false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, snapshot);
        resetValues(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE);
      }
    }
    
    /**
     * Same steps, using the method parameter model's store, the invocation count and the spec
     * list.
     */
    private void createMethodParameterSnapshot(long creationTimeStamp) {
      if (this.mptTraceValues.startBookmark != null) {
        Bookmark endBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getMethodParameterModel().getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement element =
          new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        MethodParameterSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createMethodParameterSnapshot(snapshotId, resourceName, null,
              this.mptTraceValues.startBookmark, endBookmark, this.mptTraceValues.nrOfInvocations, 
              this.mptTraceValues.specList, methodsToTrace, this.mptTraceValues.startTimeStamp, 
              creationTimeStamp, false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.METHOD_PARAMETER_TRACE, snapshot);
        resetValues(ProfilingTraceType.METHOD_PARAMETER_TRACE);
      }
    }
    
    /**
     * Same steps, using the IO model's store and the file totals.
     */
    private void createIOSnapshot(long creationTimeStamp) {
      if (this.ioTraceValues.startBookmark != null) {
        Bookmark endBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getIOModel().getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement element =
          new com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        IOSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createIOSnapshot(snapshotId, resourceName, null,
              this.ioTraceValues.startBookmark, endBookmark, this.ioTraceValues.config,
              this.ioTraceValues.readBytes, this.ioTraceValues.writtenBytes, 
              this.ioTraceValues.readDuration, this.ioTraceValues.writeDuration, 
              this.ioTraceValues.startTimeStamp, creationTimeStamp, false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.IO_TRACE, snapshot);
        resetValues(ProfilingTraceType.IO_TRACE);
      }
    }
    
    /**
     * Unlike the others, the section's end bookmark comes from the caller, which may have recorded
     * it at the window end during a deferral. The current position becomes the overall end, paired
     * with the bookmark taken before reading began.
     */
    private void createSynchronizationSnapshot(long creationTimeStamp, Bookmark endBookmark) {
      if (this.syncTraceValues.startBookmark != null) {
        Bookmark overallEndBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getSynchronizationModel().getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement element =
          new com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        SynchronizationSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createSynchronizationSnapshot(snapshotId, resourceName, null,
              this.syncTraceValues.startBookmark, endBookmark,
              overallStartBookmark, overallEndBookmark,
              this.syncTraceValues.config, this.syncTraceValues.blockedEvents,
              this.syncTraceValues.blockedTime, this.syncTraceValues.waitEvents,
              this.syncTraceValues.startTimeStamp, creationTimeStamp, false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.SYNCHRONIZATION_TRACE, snapshot);
        resetValues(ProfilingTraceType.SYNCHRONIZATION_TRACE);
      }
    }
    
    
    /**
     * Same steps, using the network model's store and the socket totals.
     */
    private void createNetworkSnapshot(long creationTimeStamp) {
      if (this.netTraceValues.startBookmark != null) {
        Bookmark endBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getNetworkModel().getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement element =
          new com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        NetworkSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createNetworkSnapshot(snapshotId, resourceName, null,
              this.netTraceValues.startBookmark, endBookmark, this.netTraceValues.config,
              this.netTraceValues.readBytes, this.netTraceValues.writtenBytes, 
              this.netTraceValues.readDuration, this.netTraceValues.writeDuration, 
              this.netTraceValues.startTimeStamp, creationTimeStamp, false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.NETWORK_TRACE, snapshot);
        resetValues(ProfilingTraceType.NETWORK_TRACE);
      }
    }
    
    
    /**
     * Same steps, except that the properties may be missing when no statistic arrived in the
     * period.
     */
    private void createGcSnapshot(long creationTimeStamp) {
      if (this.gcTraceValues.startBookmark != null) {
        Bookmark endBookmark = this.reader.createBookmark();
        int snapshotId;
        
        snapshotId = SnapshotCreator.this.controller.getModelController().getGcModel().getSnapshotStore().getNextFreeSnapshotId();
        com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement element =
          new com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement(snapshotId);
        ResourceName resourceName = SnapshotCreator.this.
          controller.getProfilingSession().getResourceManager().createResourceName(element);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        GcSnapshotProperties props = this.gcTraceValues.properties;
        // No statistic was seen in the period, so properties are built without a GC type and
        // updated with null before being passed on.
        if (props == null) {
          props = new GcSnapshotProperties(null);
          props.update(null);
        }
        
        GcSnapshot snapshot = 
          SnapshotCreator.this.snapshotFactory.createGcSnapshot(snapshotId, resourceName, null,
              this.gcTraceValues.startBookmark, endBookmark, this.gcTraceValues.config,
              props, this.gcTraceValues.startTimeStamp, creationTimeStamp, false, null);
        SnapshotCreator.this.addSnapshot(ProfilingTraceType.GC_TRACE, snapshot);
        resetValues(ProfilingTraceType.GC_TRACE);
      }
    }

    
    /**
     * Builds the snapshot from the collected dumps while a period is open; the period opens at the
     * enable response or at the first dump in the window.
     */
    private void createThreadDumpSnapshot(long creationTimeStamp) {
      if (this.threadDumpTraceValues != null) {
        if (this.threadDumpTraceValues.startBookmark != null) {
          Bookmark endBookmark = this.reader.createBookmark();
          
          int snapshotId = SnapshotCreator.this.controller.getModelController().getThreadDumpModel()
              .getSnapshotStore().getNextFreeSnapshotId();
          
          com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement element =
              new com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement(snapshotId);
          ResourceName resourceName = SnapshotCreator.this.controller.getProfilingSession().getResourceManager().createResourceName(element);
          resourceName = resourceName.addElement(new SnapshotEndTag());
          
          long startTimeStamp = this.threadDumpTraceValues.startTimeStamp;
          long endTimeStamp = this.threadDumpTraceValues.lastTimestamp;
          // The end time is the newest dump's time unless it lies after the creation time or not
          // after the start. With start 100 and creation 200, a last dump at 150 gives 150, while
          // 0 after a reset or 250 both give 200.
          if (endTimeStamp > creationTimeStamp || endTimeStamp <= startTimeStamp) {
            endTimeStamp = creationTimeStamp;
          }
          
          ThreadDumpSnapshot snapshot =
              SnapshotCreator.this.snapshotFactory.createThreadDumpSnapshot(
                  snapshotId, resourceName, null, this.threadDumpTraceValues.startBookmark,
                  endBookmark, startTimeStamp, endTimeStamp,
                  this.threadDumpTraceValues.dumps.toArray(new ThreadDump[0]), false);
          SnapshotCreator.this.addSnapshot(ProfilingTraceType.THREAD_DUMP_TRACE, snapshot);
          resetValues(ProfilingTraceType.THREAD_DUMP_TRACE);
        }
      }
    }
    
    /**
     * This clears the accumulated state of the trace kind whose snapshot was just created; the
     * other traces and the shared methodsToTrace list are kept.
     */
    private void resetValues(ProfilingTraceType type) {
      if (type == ProfilingTraceType.ALLOCATION_TRACE) {
        // Clearing the config too means a later window-opening heartbeat does not reopen this kind
        // until a new enable response arrives.
        this.allocTraceValues.config = null;  
        this.allocTraceValues.startBookmark = null;  
        this.allocTraceValues.bytes = 0;
        this.allocTraceValues.objects = 0;
      }
      if (type == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
        this.perfTraceValues.config = null;  
        this.perfTraceValues.startBookmark = null;  
        this.perfTraceValues.nrOfSamples = 0;
        this.perfTraceValues.runningTime = 0;
        this.perfTraceValues.cpuTime = 0;
        this.perfTraceValues.sleepingTime = 0;
      }
      if (type == ProfilingTraceType.METHOD_PARAMETER_TRACE) {
        this.mptTraceValues.specList = null;
        this.mptTraceValues.startBookmark = null;
        this.mptTraceValues.nrOfInvocations = 0;
      }
      if (type == ProfilingTraceType.IO_TRACE) {
        this.ioTraceValues.config = null;
        this.ioTraceValues.startBookmark = null;
        this.ioTraceValues.readBytes = 0;
        this.ioTraceValues.writtenBytes = 0;
        this.ioTraceValues.readDuration = 0;
        this.ioTraceValues.writeDuration = 0;
      }
      if (type == ProfilingTraceType.SYNCHRONIZATION_TRACE) {
        this.syncTraceValues.config = null;
        this.syncTraceValues.startBookmark = null;
        this.syncTraceValues.blockedEvents = 0;
        this.syncTraceValues.blockedTime = 0;
        this.syncTraceValues.waitEvents = 0;
        // Pending enters are forgotten, but the per-thread in-period flags are left as they are.
        for (int i = 0; i < this.syncTraceValues.startBlockedTimes.length; ++i) {
          this.syncTraceValues.startBlockedTimes[i] = -1;
        }
      }
      if (type == ProfilingTraceType.NETWORK_TRACE) {
        this.netTraceValues.config = null;
        this.netTraceValues.startBookmark = null;
        this.netTraceValues.readBytes = 0;
        this.netTraceValues.writtenBytes = 0;
        this.netTraceValues.readDuration = 0;
        this.netTraceValues.writeDuration = 0;
      }
      if (type == ProfilingTraceType.GC_TRACE) {
        this.gcTraceValues.config = null;
        this.gcTraceValues.gcType = null;
        this.gcTraceValues.startBookmark = null;
        this.gcTraceValues.properties = null;
      }
      // Thread dumps use their own reset, which also empties the collected dump list.
      if (type == ProfilingTraceType.THREAD_DUMP_TRACE) {
        this.threadDumpTraceValues.reset();
      }
    }
    
    /**
     * Opens a synchronization period like the other enable responses; blocked times are measured
     * through the enter, entered and exit events below.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableSynchronizationTraceResponse response) {
      this.syncTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.syncTraceValues.startBookmark == null) {
        this.syncTraceValues.startBookmark = this.reader.createBookmark();
        this.syncTraceValues.startTimeStamp = response.getTime();
      }
    }

    /**
     * Inside the window the period closes now, at the response time. Outside it, a snapshot
     * deferred at the window end is built with the recorded time and bookmark. Then the kind is
     * switched off and every thread's pending block is discarded.
     */
    @SuppressWarnings("deprecation")
    public void handle(DisableSynchronizationTraceResponse response) {
      if (isInSection) {
        assert this.syncTraceValues.creationTimestamp == 0 && this.syncTraceValues.endBookmark == null;
        createSynchronizationSnapshot(response.getTime(), this.reader.createBookmark());
      } else if (this.syncTraceValues.creationTimestamp != 0) {
        assert this.syncTraceValues.endBookmark != null;
        createSynchronizationSnapshot(this.syncTraceValues.creationTimestamp, this.syncTraceValues.endBookmark);
        this.syncTraceValues.creationTimestamp = 0;
        this.syncTraceValues.endBookmark = null;
      }
      
      this.syncTraceValues.config = null;
      for (int i = 0; i < this.syncTraceValues.isBlockedStartInSection.length; ++i) {
        this.syncTraceValues.isBlockedStartInSection[i] = false;
        this.syncTraceValues.startBlockedTimes[i] = -1;
      }
    }

    public void handle(MonitorEnterEvent event) {
      handleImpl(event);
    }
    /**
     * Shared by monitor and reentrant-lock enter events. It records, whether or not the window is
     * open, when the thread started waiting net of cumulated safepoint time, and whether this wait
     * belongs to the period.
     */
    private void handleImpl(SyncEnterEvent event) {
      this.syncTraceValues.startBlockedTimes[event.getThreadIndex()] = event.getTimeStamp() - event.getCumulatedSafepointTime();
      this.syncTraceValues.isBlockedStartInSection[event.getThreadIndex()] = isInSection;
    }
    
    public void handle(MonitorEnteredEvent event) {
      handleImpl(event);
    }
    /**
     * Adds one blocked event and its duration if the thread has a pending enter and either the
     * window is open or the enter belonged to the period.
     */
    private void handleImpl(SyncEnteredEvent event) {
      char threadIndex = event.getThreadIndex();
      if (isInSection == false && this.syncTraceValues.isBlockedStartInSection[threadIndex] == false) {
        return;
      }
      if (this.syncTraceValues.startBlockedTimes[threadIndex] == -1) {
        return;
      }
      this.syncTraceValues.blockedEvents += 1;
      // Both ends have the cumulated safepoint time subtracted, so safepoint time between them is
      // not counted. Enter at 1000 with 50 gives 950, and entered at 1300 with 80 gives 1220,
      // which adds 270.
      this.syncTraceValues.blockedTime += (event.getTimeStamp() - event.getCumulatedSafepointTime() - 
          this.syncTraceValues.startBlockedTimes[threadIndex]);
      // Clearing the flag keeps a second entered event for this thread after the window from
      // adding the block again; the start time itself is cleared only by the exit event.
      this.syncTraceValues.isBlockedStartInSection[threadIndex] = false;
    }
    
    /**
     * Waits are counted only inside the window, so none are counted during a synchronization
     * deferral.
     */
    public void handle(MonitorWaitEnterEvent event) {
      if (isInSection == false) {
        return;
      }
      this.syncTraceValues.waitEvents += 1;
    }
    public void handle(MonitorWaitExitEvent event) {
    }
    
    public void handle(MonitorExitEvent event) {
      handleImpl(event);
    }
    /**
     * Exit ends the thread's pending block, so a later entered event without a new enter adds
     * nothing.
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
    
    /**
     * Reentrant-lock events reuse the monitor bookkeeping through the same handleImpl overloads,
     * so both feed one set of totals.
     */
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
     * Opens a network period like the other enable responses.
     */
    @SuppressWarnings("deprecation")
    public void handle(EnableNetworkTraceResponse response) {
      this.netTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.netTraceValues.startBookmark == null) {
        this.netTraceValues.startBookmark = this.reader.createBookmark();
        this.netTraceValues.startTimeStamp = response.getTime();
      }
    }

    /**
     * Closes the network period inside the window; the config is cleared either way.
     */
    public void handle(DisableNetworkTraceResponse response) {
      if (isInSection) {
        createNetworkSnapshot(response.getTime());
      }
      this.netTraceValues.config = null;
    }

    public void handle(SocketOpenEvent event) {
    }
    
    public void handle(SocketBindEvent event) {
    }
    
    public void handle(SocketConnectEvent event) {
    }
    
    public void handle(SocketConnectFailureEvent event) {
    }
    
    public void handle(SocketAcceptEvent event) {
    }
    
    /**
     * Socket reads inside the window add their bytes and duration to the network totals.
     */
    public void handle(SocketReadEvent event) {
      if (this.isInSection == false) {
        return;
      }
      this.netTraceValues.readBytes += event.getNrOfReadBytes();
      this.netTraceValues.readDuration += event.getDuration();
    }
    
    /**
     * The cast selects the SocketReadEvent overload at compile time; without it the call would
     * resolve to this same method and recurse without end.
     */
    public void handle(DirectedSocketReadEvent event) {
      handle((SocketReadEvent)event);
    }
    
    public void handle(SocketWriteEvent event) {
      if (this.isInSection == false) {
        return;
      }
      this.netTraceValues.writtenBytes += event.getNrOfWrittenBytes();
      this.netTraceValues.writeDuration += event.getDuration();
    }
    
    /**
     * The cast works the same way as for reads, picking the SocketWriteEvent overload instead of
     * this method.
     */
    public void handle(DirectedSocketWriteEvent event) {
      handle((SocketWriteEvent)event);
    }
    
    public void handle(SocketCloseEvent event) {
    }

    /**
     * A dump inside the window opens the period itself if needed, even without an enable response,
     * and becomes the newest dump.
     */
    public void handle(ThreadDumpsEvent event) {
      if (this.isInSection) {
        if (this.threadDumpTraceValues.startBookmark == null) {
          this.threadDumpTraceValues.startBookmark = this.reader.createBookmark();
          this.threadDumpTraceValues.startTimeStamp = event.getTime();
        }
        this.threadDumpTraceValues.lastTimestamp = event.getTime();
        this.threadDumpTraceValues.dumps.add(event.getThreadDump());
      }
    }

    /**
     * Stores the configuration and, inside the window, opens a period if none is open.
     */
    public void handle(EnableThreadDumpsResponse response) {
      this.threadDumpTraceValues.config = response.getConfiguration();
      if (this.isInSection && this.threadDumpTraceValues.startBookmark == null) {
        this.threadDumpTraceValues.startBookmark = this.reader.createBookmark();
        this.threadDumpTraceValues.startTimeStamp = response.getTime();
      }
    }
    
    /**
     * Closes the dump period at the newest dump's time, which also becomes its end time. The reset
     * after it runs even outside the window, so dumps and config do not carry over past this
     * event.
     */
    public void handle(ThreadDumpsLastEvent event) {
      if (this.isInSection && this.threadDumpTraceValues != null) {
        this.createThreadDumpSnapshot(this.threadDumpTraceValues.lastTimestamp);
      }
      this.threadDumpTraceValues.reset();
    }
  }
}
