/*
 * Walks a synchronization snapshot's event stream and yields one pair of values per completed
 * monitor wait that passes the filters. The iterator registers itself as the reader's event
 * handler, so its handle methods run inside reader.nextPacket. A wait enter records, per thread
 * index, the start time, the event, the object id and whether it began before the snapshot end; a
 * wait exit only marks the current exit. nextOrReadRaw returns 0 for a value, 1 for a packet of no
 * interest and 2 at the end. A matched wait is delivered in two calls: first the enter event alone
 * (count 1, duration 0), then the cached exit event (the duration, count 0).
 * ObjectIdentificationEvent fills an object-id-to-class table, and the table is built only when a
 * monitor filter is present.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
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

public final class SynchronizationWaitEventIteratorImpl extends
                AbstractValueIterator<TimeAndCount> implements
                SynchronizationWaitEventIterator, SynchronizationEventHandler {

  private final ProfilingReader           reader;
  private MonitorWaitEnterEvent           currentWaitEnterEvent;
  private MonitorWaitExitEvent            currentWaitExitEvent;
  private final ProgressReporter          reporter;
  private long[]                          startWaitTimes;
  private MonitorWaitEnterEvent[]         waitingEnterEvents;
  private boolean[]                       isWaitStartBeforeSnapshotEnd;
  /**
   * Holds a matched exit event between the two calls that deliver one wait.
   */
  private MonitorWaitExitEvent            cachedWaitExitEvent = null;
  /**
   * Stays -1 until the first value is delivered; after that it holds the stack trace index of the
   * wait enter behind the current value.
   */
  private int                             stackIndex          = -1;
  private final MonitorFilter             monitorFilter;
  private final SplitArrayObject<ClassObject> objectId2ClassObject;
  private final long[] objectIds;
  private final SynchronizationSnapshot snapshot;
  
  private SynchronizationWaitEventIteratorImpl(SynchronizationSnapshot snapshot,
          ResourceName resourceName, ProgressReporter reporter,
          String message) throws OperationCanceledException {
    super(resourceName, snapshot, reporter);
    this.reader = getEventReader();
    this.snapshot = snapshot;
    this.reporter = reporter;

    reporter.setWork(message, reader.getNrOfPacketsToRead());

    reader.registerSynchronizationEventHandler(this);
    // Per-thread slots indexed by the char thread index; 65536 entries cover indices 0 to 65535.
    // Each slot holds the thread's most recent wait enter.
    startWaitTimes = new long[65536];
    waitingEnterEvents       = new MonitorWaitEnterEvent[65536];
    objectIds                = new long[65536];
    isWaitStartBeforeSnapshotEnd = new boolean[65536];  // false by default
  
    // The -1 entries act as sentinels: an object id of -1 makes getMonitorObject return null, and
    // a start time of -1 makes getDuration return 0. The null and false assignments repeat the
    // array defaults.
    for (int i = 0; i < waitingEnterEvents.length; i++) {
        waitingEnterEvents[i] = null;
        startWaitTimes[i] = -1;
        objectIds[i] = -1;
        isWaitStartBeforeSnapshotEnd[i] = false;
    }
    
    monitorFilter = SynchronizationTraceNameExtractor.getMonitorFilter(resourceName);
    // The table is built only when a filter exists. handle(ObjectIdentificationEvent) returns
    // early when it is null, and getMonitorObject is only reached through the filter check.
    objectId2ClassObject = monitorFilter != null ? new SplitArrayObject<ClassObject>() : null;
  }


  public SynchronizationWaitEventIteratorImpl(SynchronizationSnapshot snapshot,
          ProgressReporter reporter, String message) throws OperationCanceledException {
    this(snapshot, snapshot.asResourceName(), reporter, message);
  }


  public SynchronizationWaitEventIteratorImpl(ResourceName resourceName,
          ProgressReporter reporter, String message) throws OperationCanceledException {
    // The snapshot looked up for the name is cast to SynchronizationSnapshotImpl, so any other
    // snapshot type fails with a ClassCastException here.
    this((SynchronizationSnapshotImpl)SnapshotResourceManagerFactory.get(
            resourceName.getSession()).getSnapshot(resourceName), reporter, message);
  }


  @Override
  protected ResourceName getDependentForIt() {
    return null;
  }


  @Override
  public TimeAndCount getEmptyValue() {
    return TimeAndCount.EMPTY;
  }


  public int getStackIndex() {
    return this.stackIndex;
  }


  /**
   * In the first call of a pair the enter event is set; in the second call only the exit event is
   * set, so the thread comes from whichever is present.
   */
  public char getThreadIndex() {
    if (getMonitorWaitEnterEvent() != null) {
      return getMonitorWaitEnterEvent().getThreadIndex();
    } else {
      return getMonitorWaitExitEvent().getThreadIndex();
    }
  }


  @Override
  public TimeAndCount getValue() {
    // Example: the first call of a pair gives TimeAndCount(0, 1), and the second gives
    // TimeAndCount(getDuration(), 0). Summing both yields one wait with its full duration.
    long nrOfCounts = (getMonitorWaitEnterEvent() == null) ? 0l : 1l;
    long duration = (getMonitorWaitExitEvent() == null) ? 0l :
            getDuration();
    return new TimeAndCount(duration, nrOfCounts);
  }


  @Override
  protected boolean nextFromStatistic() throws OperationCanceledException {
      // This iterator only produces values by reading raw events.
      throw new UnsupportedOperationException();
  }


  @Override
  protected int nextOrReadRaw() throws IOException {
    // reset events from last call
    this.currentWaitEnterEvent = null;
    this.currentWaitExitEvent = null;
    
    if (this.cachedWaitExitEvent != null) {
      // deliver the wait exit event cached by the previous call
      this.currentWaitExitEvent = this.cachedWaitExitEvent;
      this.cachedWaitExitEvent = null;
      // The enter event for this thread was checked non-null when the exit was cached, so this
      // lookup cannot hit an empty slot.
      this.stackIndex = this.waitingEnterEvents[currentWaitExitEvent.getThreadIndex()].getStackTraceIndex();
      return 0;  // success
    }
    
    // read one packet from input
    try {
      if (reader.nextPacket() != null) {
        // A false return from the reporter means the user cancelled, which ends the iteration with
        // an exception.
        if (!this.reporter.report(reader.getNrOfReadPackets())) {
            throw new OperationCanceledException();
        }
        
        // The current events are set only by the handle callbacks that ran during this nextPacket;
        // any other packet leaves both null.
        if (currentWaitEnterEvent == null && currentWaitExitEvent == null) {
          // not of interest
          return 1;
        }
        
        // check filter. If given monitor object doesn't pass, skip it
        if (monitorFilter != null && !monitorFilter.matches(getMonitorObject())) {
          // not of interest
          this.currentWaitEnterEvent = null;
          this.currentWaitExitEvent = null;
          return 1;
        }

        if (currentWaitEnterEvent != null) {
          // a wait enter event alone is not reported; it is remembered
          // until the matching wait exit event arrives
          this.currentWaitEnterEvent = null;
          this.currentWaitExitEvent = null;
          return 1;
        }

        assert currentWaitExitEvent != null && currentWaitEnterEvent == null;

        // The exit is matched with the most recent wait enter on the same thread, read from the
        // per-thread arrays that handle filled.
        final char threadIndex = this.currentWaitExitEvent.getThreadIndex();
        this.currentWaitEnterEvent = waitingEnterEvents[threadIndex];
        if (this.currentWaitEnterEvent == null || 
          this.currentWaitEnterEvent.getStackTraceIndex() == -1  ||
          !this.isWaitStartBeforeSnapshotEnd[threadIndex] ||
          !this.snapshot.isAfterSnapshotStart(this.reader)) {
          // either there is no matching wait enter event, or it has no
          // stack-index, or the waiting started after snapshot end,
          // or the exit happened before snapshot start --> skip it.
          this.currentWaitEnterEvent = null;
          this.currentWaitExitEvent = null;
          return 1;
        }

        // use individual entry and exit values
        this.cachedWaitExitEvent = this.currentWaitExitEvent;
        this.currentWaitExitEvent = null;
        // Returning with only the enter event set makes this call yield count 1; the cached exit
        // is delivered on the next call.
        this.stackIndex = currentWaitEnterEvent.getStackTraceIndex();
        
        return 0; // success
      }
    } catch (IOException ex) {
        // on exception also close reader
        this.reader.close();
        throw ex;
    }
    // close reader if it is not needed anymore and signal the end
    this.reader.close();    
    return 2;  // end of iteration
  }
  
  
  /**
   * Subtracts the start time stored for the exit's thread from the exit timestamp minus its
   * cumulated safepoint time, and clamps the result at 0. Example: an enter at 1000 with safepoint
   * time 100 stores 900; an exit at 1500 with safepoint time 150 gives 1350 - 900 = 450.
   */
  public long getDuration() {
      if (this.currentWaitExitEvent == null) {
          return 0;
      }
      long startWaitTime = startWaitTimes[this.currentWaitExitEvent.getThreadIndex()];
      if (startWaitTime == -1) {
        return 0;
      }
      return Math.max(0, this.currentWaitExitEvent.getTimeStamp() - 
              this.currentWaitExitEvent.getCumulatedSafepointTime() - 
              startWaitTime);
  }
  
  
  public MonitorWaitEnterEvent getMonitorWaitEnterEvent() {
      return this.currentWaitEnterEvent;
  }
  
  
  public MonitorWaitExitEvent getMonitorWaitExitEvent() {
      return this.currentWaitExitEvent;
  }
  

  public void handle(EnableSynchronizationTraceResponse enableMonitorTracingResponse) {
    //ignore
  }


  public void handle(DisableSynchronizationTraceResponse disableMonitorTracingResponse) {
    //ignore
  }


  public void handle(MonitorWaitEnterEvent monitorWaitEnter) {
    // filter is applied in nextOrReadRaw. no need to check here again.
    this.currentWaitEnterEvent = monitorWaitEnter;
    // Both ends subtract the cumulated safepoint time, so the difference leaves out the safepoint
    // time accrued during the wait.
    this.startWaitTimes[monitorWaitEnter.getThreadIndex()] = monitorWaitEnter.getTimeStamp() - monitorWaitEnter.getCumulatedSafepointTime();
    waitingEnterEvents[monitorWaitEnter.getThreadIndex()] = monitorWaitEnter;
    objectIds[monitorWaitEnter.getThreadIndex()] = monitorWaitEnter.getObjectId();
    // Evaluated at the reader's position when the enter event is read; a later enter on the same
    // thread overwrites all four slots.
    this.isWaitStartBeforeSnapshotEnd[monitorWaitEnter.getThreadIndex()] = this.snapshot.isBeforeSnapshotEnd(this.reader);
  }


  public void handle(MonitorWaitExitEvent monitorWaitExit) {
    // filter is applied in nextOrReadRaw. no need to check here again.
    this.currentWaitExitEvent = monitorWaitExit;
  }


  public void handle(MonitorEnterEvent monitorEnter) {
    //ignore
  }


  public void handle(MonitorEnteredEvent monitorEntered) {
    //ignore
  }


  public void handle(MonitorExitEvent monitorExit) {
    //ignore
  }


  public void handle(MonitorNotifyEvent monitorNotify) {
    //ignore
  }


  public void handle(MonitorNotifyAllEvent monitorNotifyAll) {
    //ignore
  }


  /**
   * Records the class of each identified object in a table indexed by object id. The table grows
   * to id + 1 when needed, and the assertions require the id to fit an int and the slot to be
   * empty.
   */
  public void handle(ObjectIdentificationEvent event) {
    if (this.objectId2ClassObject == null) {
      return;  // not needed in this case
    }
    
    final long objectId = event.getObjectId();
    assert objectId <= Integer.MAX_VALUE;
    assert objectId >= objectId2ClassObject.size() || objectId2ClassObject.get((int) objectId) == null;
    if (objectId >= objectId2ClassObject.size()) {
        objectId2ClassObject.resize((int) (objectId + 1));
    }
    assert objectId < objectId2ClassObject.size();
    objectId2ClassObject.set((int) objectId, event.getClassObject());
  }


  public void handle(ReentrantLockEnterEvent reentrantLockEnter) {
    //ignore
  }


  public void handle(ReentrantLockEnteredEvent reentrantLockEntered) {
    //ignore
  }


  public void handle(ReentrantLockExitEvent reentrantLockExit) {
    //ignore
  }


  /**
   * Uses the enter event's own object id, or, for an exit, the object id saved by the last wait
   * enter on that thread. It returns null when no object was recorded or the class for that id is
   * not known.
   */
  private MonitorObject getMonitorObject() {
    final long objectId;
    if (this.currentWaitEnterEvent != null) {
      objectId = this.currentWaitEnterEvent.getObjectId();
    } else {
      assert this.currentWaitExitEvent != null;
      objectId = this.objectIds[this.currentWaitExitEvent.getThreadIndex()];
      if (objectId == -1) {
        // in this case, no object is in play
        return null;
      }
    }
    assert objectId <= Integer.MAX_VALUE;
    if (objectId >= objectId2ClassObject.size()) {
      // unknown ClassObject
      return null;
    }

    ClassObject clazz = objectId2ClassObject.get((int) objectId);
    if (clazz == null) {
      // unknown ClassObject
      return null;
    }

    return new MonitorObject(objectId, clazz);
  }
  
  public ProgressReporter getReporter() {
      return this.reporter;
  }
}
