/*
 * Turns the raw synchronization event stream of a snapshot into a sequence of Object.wait values,
 * each tied to a stack trace index and a thread index. The reader pushes events into the handle
 * methods while nextOrReadRaw pulls packets. The handle methods store the current wait-enter or
 * wait-exit event and per-thread start data in arrays indexed by thread index. nextOrReadRaw then
 * decides whether the packet yields a value. A reported wait gives two values on consecutive
 * calls: the enter event with a count of one, then the held-back exit event carrying the duration.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationWaitEventIterator;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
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
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

/**
 * Iterator over all transitions from RUNNABLE to BLOCKED state caused by a call
 * of the <code>Object.wait</code> method. The iterator provides signals about
 * new blocked states which can include: <br>
 * A blocked state being visible during the profiling interval and lasting only <br>
 * until the end of it as nothing in-between happened (thread was still sleeping<br>
 * when performance data collection ended)<br>
 * A blocked state that received a wakeup (notify etc.) <br>
 * <br>
 * To get detailed values see the implemented interface. If null is returned for all <br>
 * methods, the thread stopped after the wait call.
 * 
 */
public final class SynchronizationWaitEventIteratorImpl
    extends AbstractValueIterator<TimeAndCount>
    implements SynchronizationWaitEventIterator, SynchronizationEventHandler {
  
  /**
   * Event source; nextPacket dispatches each packet's events into the handle methods of this
   * object, which the constructor registers with it.
   */
  private final ProfilingReader reader;
  
  /**
   * Wait-enter event seen in the packet just read, or the enter half being reported as a value;
   * nextOrReadRaw resets it at the start of every call.
   */
  private MonitorWaitEnterEvent currentWaitEnterEvent;
  
  /**
   * Wait-exit event seen in the packet just read, or the exit half being reported; it is null
   * while the enter half of a pair is reported.
   */
  private MonitorWaitExitEvent currentWaitExitEvent;
  
  private final ProgressReporter reporter;
  
  /**
   * Per-thread start of the current wait, taken as the enter timestamp minus the cumulated
   * safepoint time; -1 means no wait start was seen for that thread.
   */
  private long[] startWaitTimes;
  
  /**
   * Last wait-enter event per thread index; it is kept after the exit so its stack index can be
   * reused when the cached exit is reported.
   */
  private MonitorWaitEnterEvent[] waitingEnterEvents;
  
  /**
   * Exit event held back so the next nextOrReadRaw call returns it, after its enter event has been
   * reported.
   */
  private MonitorWaitExitEvent cachedWaitExitEvent = null;
  
  /**
   * Per thread, whether the last wait started before the snapshot end; an exit is reported only
   * when this is true.
   */
  private boolean[] isWaitStartBeforeSnapshotEnd;
  
  /**
   * Stack trace index of the value currently reported; both halves of a pair use the enter event's
   * index.
   */
  private int stackIndex = -1;
  
  private final MonitorFilter monitorFilter;
  
  /**
   * Class of each identified object, indexed by object id; it is built only when a monitor filter
   * exists, because getMonitorObject is its only reader.
   */
  private final SplitArrayObject<ClassObject> objectId2ClassObject;
  
  /**
   * Monitor object id of the last wait per thread, -1 if none, so that exit events, which carry no
   * object id here, can still be checked against the filter.
   */
  private final long[] objectIds;
  
  private final SynchronizationSnapshot snapshot;
  
  private SynchronizationWaitEventIteratorImpl(SynchronizationSnapshot snapshot,
                                               ResourceName dependent,
                                               ProgressReporter reporter,
                                               String localizedProzessMessage)
      throws OperationCanceledException {
    super(dependent, snapshot, reporter);
    reader = getEventReader();
    this.snapshot = snapshot;
    this.reporter = reporter;
    reporter.setWork(localizedProzessMessage, reader.getNrOfPacketsToRead());
    reader.registerSynchronizationEventHandler(this);
    // Each per-thread array has 65536 slots, one for every possible char thread index, so indexing
    // by getThreadIndex() stays in range.
    startWaitTimes = new long[65536];
    waitingEnterEvents = new MonitorWaitEnterEvent[65536];
    objectIds = new long[65536];
    isWaitStartBeforeSnapshotEnd = new boolean[65536];
    
    // The -1 markers in startWaitTimes and objectIds are what later code tests for "nothing
    // recorded"; the null and false entries equal Java defaults.
    for (int i = 0; i < waitingEnterEvents.length; i++) {
      waitingEnterEvents[i] = null;
      startWaitTimes[i] = -1;
      objectIds[i] = -1;
      isWaitStartBeforeSnapshotEnd[i] = false;
    }
    
    // The filter comes from the dependent resource name; when it is null, every wait passes and no
    // class map is kept.
    monitorFilter = SynchronizationTraceNameExtractor.getMonitorFilter(dependent);
    objectId2ClassObject = monitorFilter != null ? new SplitArrayObject<ClassObject>() : null;
    
  }
  
  public SynchronizationWaitEventIteratorImpl(SynchronizationSnapshot snapshot,
                                              ProgressReporter reporter,
                                              String localizedProzessMessage)
      throws OperationCanceledException {
    this(snapshot, snapshot.asResourceName(), reporter, localizedProzessMessage);
  }
  
  public SynchronizationWaitEventIteratorImpl(ResourceName dependent,
                                              ProgressReporter reporter,
                                              String localizedProzessMessage)
      throws OperationCanceledException {
    // Looks up the snapshot for this name through its session's resource manager; the cast
    // requires it to be a SynchronizationSnapshotImpl.
    this((SynchronizationSnapshotImpl) SnapshotResourceManagerFactory.get(dependent.getSession())
                .getSnapshot(dependent),
         reporter,
         localizedProzessMessage);
  }
  
  @Override
  protected ResourceName getDependentForIt() {
    return null;
  }
  
  @Override
  public TimeAndCount getEmptyValue() {
    return TimeAndCount.EMPTY;
  }
  
  @Override
  public int getStackIndex() {
    return stackIndex;
  }
  
  @Override
  public char getThreadIndex() {
    if (getMonitorWaitEnterEvent() != null) {
      return getMonitorWaitEnterEvent().getThreadIndex();
    }
    return getMonitorWaitExitEvent().getThreadIndex();
  }
  
  @Override
  public TimeAndCount getValue() {
    // A wait is split into two values: the enter half gives count 1 and duration 0, and the exit
    // half gives count 0 and the measured duration, so adding both yields one wait with its time.
    long nrOfCounts = getMonitorWaitEnterEvent() == null
        ? 0
        : 1;
    long duration = getMonitorWaitExitEvent() == null
        ? 0
        : getDuration();
    return new TimeAndCount(duration, nrOfCounts);
  }
  
  @Override
  protected boolean nextFromStatistic() throws OperationCanceledException {
    // Always throws, so values here come only from raw event reading.
    throw new UnsupportedOperationException();
  }
  
  @Override
  protected int nextOrReadRaw() throws IOException {
    // Clears the previous value so the handle calls for a new packet start from null.
    currentWaitEnterEvent = null;
    currentWaitExitEvent = null;
    // Second half of a pair: returns the held-back exit without reading a packet, taking the stack
    // index from that thread's stored enter event.
    if (cachedWaitExitEvent != null) {
      currentWaitExitEvent = cachedWaitExitEvent;
      cachedWaitExitEvent = null;
      stackIndex = waitingEnterEvents[currentWaitExitEvent.getThreadIndex()].getStackTraceIndex();
      return VALUE_AVAILABLE;
    }
    try {
      // Every branch below returns, so each call reads at most one packet and reports
      // READ_PERFORMED when that packet yields no value.
      while (reader.nextPacket() != null) {
        // A false result from the progress reporter cancels the whole iteration.
        if (!reporter.report(reader.getNrOfReadPackets())) {
          throw new OperationCanceledException();
        }
        if (currentWaitEnterEvent == null && currentWaitExitEvent == null) {
          return READ_PERFORMED;
        }
        // getMonitorObject may hand null to the filter when the object id or its class was never
        // recorded.
        if (monitorFilter != null && !monitorFilter.matches(getMonitorObject())) {
          currentWaitEnterEvent = null;
          currentWaitExitEvent = null;
          return READ_PERFORMED;
        }
        // An enter event yields no value on its own; handle already stored its data, which waits
        // for the matching exit.
        if (currentWaitEnterEvent != null) {
          currentWaitEnterEvent = null;
          currentWaitExitEvent = null;
          return READ_PERFORMED;
        }
        assert (currentWaitExitEvent != null && currentWaitEnterEvent == null);
        char threadIndex = currentWaitExitEvent.getThreadIndex();
        // Pairs the exit with the last enter event of the same thread.
        currentWaitEnterEvent = waitingEnterEvents[threadIndex];
        // A wait is reported only if it has a stack trace, started before the snapshot end, and
        // exits after the snapshot start; a wait entered before the start and exited inside it
        // counts, one entered after the end does not.
        if (currentWaitEnterEvent != null && currentWaitEnterEvent.getStackTraceIndex() != -1
            && isWaitStartBeforeSnapshotEnd[threadIndex] && snapshot.isAfterSnapshotStart(reader)) {
          // Reports the enter half now and holds the exit back for the next call.
          cachedWaitExitEvent = currentWaitExitEvent;
          currentWaitExitEvent = null;
          stackIndex = currentWaitEnterEvent.getStackTraceIndex();
          return VALUE_AVAILABLE;
        }
        currentWaitEnterEvent = null;
        currentWaitExitEvent = null;
        return READ_PERFORMED;
      }
    } catch (IOException ex) {
      // Closes the reader before the exception propagates.
      reader.close();
      throw ex;
    }
    // The packet stream is exhausted.
    reader.close();
    return FINISHED;
  }
  
  /**
   * @return the duration for the blocked wait or 0 if no
   *         exit event has occurred
   */
  @Override
  public long getDuration() {
    if (currentWaitExitEvent == null) {
      return 0;
    }
    long startWaitTime = startWaitTimes[currentWaitExitEvent.getThreadIndex()];
    if (startWaitTime == -1) {
      return 0;
    }
    // Safepoint time gathered during the wait is excluded: enter at 1000 with 100 safepoint gives
    // a start of 900, and exit at 1500 with 250 gives 1250 - 900 = 350. The result is clamped at
    // 0.
    return Math.max(0,
                    currentWaitExitEvent.getTimeStamp()
                        - currentWaitExitEvent.getCumulatedSafepointTime()
                        - startWaitTime);
  }
  
  @Override
  public MonitorWaitEnterEvent getMonitorWaitEnterEvent() {
    return currentWaitEnterEvent;
  }
  
  @Override
  public MonitorWaitExitEvent getMonitorWaitExitEvent() {
    return currentWaitExitEvent;
  }
  
  @Override
  public void handle(EnableSynchronizationTraceResponse event) {
    // Do nothing.
  }
  
  @Override
  public void handle(DisableSynchronizationTraceResponse event) {
    // Do nothing.
  }
  
  @Override
  public void handle(MonitorWaitEnterEvent event) {
    currentWaitEnterEvent = event;
    // The start excludes safepoint time up to the enter, matching the subtraction getDuration
    // applies to the exit.
    startWaitTimes[event.getThreadIndex()] = event.getTimeStamp() - event.getCumulatedSafepointTime();
    waitingEnterEvents[event.getThreadIndex()] = event;
    objectIds[event.getThreadIndex()] = event.getObjectId();
    // Uses the reader's current position, so it is recorded while this event's packet is being
    // read.
    isWaitStartBeforeSnapshotEnd[event.getThreadIndex()] = snapshot.isBeforeSnapshotEnd(reader);
  }
  
  @Override
  public void handle(MonitorWaitExitEvent event) {
    // Only marks the exit; pairing it with its enter happens in nextOrReadRaw.
    currentWaitExitEvent = event;
  }
  
  @Override
  public void handle(MonitorEnterEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(MonitorEnteredEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(MonitorExitEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(MonitorNotifyEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(MonitorNotifyAllEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(ObjectIdentificationEvent event) {
    // Classes are collected only when a monitor filter needs them.
    if (objectId2ClassObject != null) {
      long objectId = event.getObjectId();
      assert objectId <= Integer.MAX_VALUE;
      assert objectId >= objectId2ClassObject.size() || objectId2ClassObject.get((int) objectId) == null;
      // Grows the map to fit the id; for example, size 10 and id 15 resize it to 16.
      if (objectId >= objectId2ClassObject.size()) {
        objectId2ClassObject.resize((int) (objectId + 1));
      }
      assert objectId < objectId2ClassObject.size();
      objectId2ClassObject.set((int) objectId, event.getClassObject());
    }
  }
  
  @Override
  public void handle(ReentrantLockEnterEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(ReentrantLockEnteredEvent event) {
    // Do nothing.
  }
  
  @Override
  public void handle(ReentrantLockExitEvent event) {
    // Do nothing.
  }
  
  @SuppressWarnings("boxing")
  private MonitorObject getMonitorObject() {
    long objectId;
    // An enter event carries its own object id, while an exit takes the id from the thread's last
    // enter and yields null if none was recorded.
    if (currentWaitEnterEvent != null) {
      objectId = currentWaitEnterEvent.getObjectId();
    } else {
      assert currentWaitExitEvent != null;
      objectId = objectIds[currentWaitExitEvent.getThreadIndex()];
      if (objectId == -1) {
        return null;
      }
    }
    assert objectId <= Integer.MAX_VALUE;
    // An id beyond the map size, or one with no class stored, has not been identified yet, so no
    // monitor object can be built.
    if (objectId >= objectId2ClassObject.size()) {
      return null;
    }
    ClassObject clazz = objectId2ClassObject.get((int) objectId);
    if (clazz == null) {
      return null;
    }
    return new MonitorObject(objectId, clazz);
    
  }
  
  public ProgressReporter getReporter() {
    return reporter;
  }
  
}
