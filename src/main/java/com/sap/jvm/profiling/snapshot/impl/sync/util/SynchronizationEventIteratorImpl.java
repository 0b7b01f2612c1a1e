/*
 * Turns a stream of profiling trace packets into one TimeAndCount value per side of each accepted
 * lock block, for synchronization analysis. The iterator registers itself as the reader's event
 * handler, so each reader.nextPacket() call passes enter, entered, exit and object-identification
 * events to the handle methods. Those methods keep per-thread pending-enter state and a map from
 * object id to class. nextOrReadRaw then checks what the packet produced: an enter only updates
 * state, while an entered event is matched to its thread's pending enter and run through thread,
 * monitor, lock, snapshot-window, event and blocking filters. The inner iterator walks the threads
 * that held the lock during the block, using the blocking thread cache.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.SwitchToBlocking;
import com.sap.jvm.profiling.snapshot.filter.MonitorFilter;
import com.sap.jvm.profiling.snapshot.filter.ReentrantLockFilter;
import com.sap.jvm.profiling.snapshot.filter.SynchronizationEventFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.impl.resource.StackExtractor;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadIterator;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationEventIterator;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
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
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

/**
 * Each accepted block appears as two values on consecutive calls: first with only the enter event
 * set, counted once with zero time, then with only the entered event set, carrying the blocked
 * time and a count of zero.
 */
final public class SynchronizationEventIteratorImpl extends
    AbstractValueIterator<TimeAndCount> implements SynchronizationEventIterator,
    SynchronizationEventHandler {

  private final ProgressReporter reporter;

  /**
   * Events delivered by the current packet, or exposed as the current value; both are cleared at
   * the start of each nextOrReadRaw call.
   */
  private SyncEnterEvent currentEnterEvent;
  private SyncEnteredEvent currentEnteredEvent;
  private BlockingThreadCache blockingThreadCache;
  /**
   * Per-thread start of the pending block, taken as timestamp minus cumulated safepoint time; zero
   * means no enter is pending for that thread, since exit events reset it.
   */
  private long[] startBlockedTimes;
  /**
   * Last enter event per thread index, used to match a later entered event on the same thread;
   * null after an exit.
   */
  private SyncEnterEvent[] enterEvents;
  /**
   * Whether the pending enter was read before the snapshot end, recorded when the enter event is
   * handled.
   */
  private boolean[] isBlockedStartBeforeSnapshotEnd;
  private final ThreadFilter blockedThreadFilter;
  private final ThreadFilter blockingThreadFilter;
  private final MonitorFilter monitorFilter;
  private final ReentrantLockFilter reentrantLockFilter;
  private final SynchronizationEventFilter blockedEventFilter;
  private final SynchronizationEventFilter blockingEventFilter;
  /**
   * The only blocking iterator that may still be used; it is replaced on each creation and cleared
   * on each advance.
   */
  private BlockingThreadIterator blockingThreadIterator = null;
  /**
   * Entered event held back for the next call, so that the enter value can be returned first.
   */
  private SyncEnteredEvent cachedEnteredEvent = null;
  /**
   * -1 means no cached time; it also stays -1 when no blocking filter or extractor computed a sum.
   */
  private long cachedBlockedTime = -1;
  /**
   * Blocked time summed over the accepted blocking threads for the current entered value, or -1 to
   * compute it from the timestamps.
   */
  private long filteredBlockedTime = -1;
  /**
   * Class of each identified object, indexed by object id and filled by object identification
   * events.
   */
  private final SplitArrayObject<ClassObject> objectId2ClassObject;

  private final ProfilingReader reader;
  private final ThreadManager threadManager;
  /**
   * Stack trace index of the blocked thread's enter event for the current value; -1 until a value
   * is accepted.
   */
  private int stackIndex = -1;
  private final StackExtractor blockingExtractor;
  private final ResourceName blockingResourceName;
  private final SynchronizationSnapshot snapshot;

  private long nrOfWaitEvents = 0;

  public SynchronizationEventIteratorImpl(ResourceName name, ProgressReporter reporter,
      String message, boolean createBlockingThreadCache) throws IOException {
    super(SynchronizationTraceNameExtractor.getBlockedMethodFilter(name), SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), reporter);
    blockedThreadFilter = SynchronizationTraceNameExtractor.getBlockedThreadFilter(name);
    blockingThreadFilter = SynchronizationTraceNameExtractor.getBlockingThreadFilter(name);
    monitorFilter = SynchronizationTraceNameExtractor.getMonitorFilter(name);
    reentrantLockFilter = SynchronizationTraceNameExtractor.getReentranLockFilter(name);
    blockedEventFilter = SynchronizationTraceNameExtractor.getBlockedEventFilter(name);
    blockingEventFilter = SynchronizationTraceNameExtractor.getBlockingEventFilter(name);
    // A SwitchToBlocking element in the name turns on the blocking-method filter and its stack
    // extractor; otherwise both stay null.
    if (!(name.indexOf(SwitchToBlocking.class) == -1)) {
      blockingResourceName = SynchronizationTraceNameExtractor.getBlockingMethodFilter(name);
      blockingExtractor = new StackExtractor(blockingResourceName, true);
    }
    else {
      blockingResourceName = null;
      blockingExtractor = null;
    }
    snapshot = (SynchronizationSnapshot) SnapshotResourceManagerFactory.get(name.getSession())
        .getSnapshot(name);
    // The cache is only fetched when requested or when a blocking filter or extractor needs it,
    // and the blocking iterator depends on it.
    if(createBlockingThreadCache || blockingThreadFilter != null || blockingEventFilter != null || blockingExtractor != null) {
      ResourceName cacheName = snapshot.asResourceName().addElement(new Elements.CreateBlockingThreadCache());
      blockingThreadCache = (BlockingThreadCache) name.getResourceManager().get(cacheName, reporter);
    }
    reader = getEventReader();
    threadManager = reader.getThreadManager();
    this.reporter = reporter;
    // Progress is measured in packets, matching the single report per packet read in
    // nextOrReadRaw.
    reporter.setWork(message, reader.getNrOfPacketsToRead());
    // Registration must happen before the first nextPacket call so that events reach the handle
    // methods.
    reader.registerSynchronizationEventHandler(this);
    // The per-thread arrays have 65536 slots, one for every possible char thread index, so any
    // thread index fits without a bounds check.
    startBlockedTimes = new long[65536];
    enterEvents = new SyncEnterEvent[65536];
    isBlockedStartBeforeSnapshotEnd = new boolean[65536];
    objectId2ClassObject = new SplitArrayObject<ClassObject>();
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

  /**
   * The enter event wins when it is set; during the second value of a pair only the entered event
   * is set, and both belong to the same thread.
   */
  @Override
  public char getThreadIndex() {
    if (getEnterEvent() != null) {
      return getEnterEvent().getThreadIndex();
    }
    return getEnteredEvent().getThreadIndex();
  }

  /**
   * Example: the enter value gives count 1 and duration 0, and the following entered value gives
   * count 0 and the blocked time.
   */
  @Override
  public TimeAndCount getValue() {
    long nrOfCounts = getEnterEvent() == null ? 0 : getBlockCount();
    long duration = getEnteredEvent() == null ? 0 : getBlockedTime();
    return new TimeAndCount(duration, nrOfCounts);
  }

  /**
   * Values here come only from reading raw events.
   */
  @Override
  protected boolean nextFromStatistic() throws OperationCanceledException {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns READ_PERFORMED for packets that yield no value, VALUE_AVAILABLE when a value is
   * current, and FINISHED after the reader is exhausted and closed.
   */
  @Override
  protected int nextOrReadRaw() throws IOException {
    // Clearing first lets the next packet's handle calls set fresh state, and it makes any earlier
    // blocking iterator invalid.
    currentEnterEvent = null;
    currentEnteredEvent = null;
    blockingThreadIterator = null;
    filteredBlockedTime = -1;
    // a matching entered event is delivered on the call after its enter event
    if (cachedEnteredEvent != null) {
      currentEnteredEvent = cachedEnteredEvent;
      cachedEnteredEvent = null;
      filteredBlockedTime = cachedBlockedTime;
      cachedBlockedTime = -1;
      return VALUE_AVAILABLE;
    }
    try {
      if (reader.nextPacket() != null) {
        reporter.reportNextOrThrow();
        // An enter yields nothing here because handleImpl already stored it per thread; only the
        // matching entered event completes a block.
        if (currentEnterEvent != null || currentEnteredEvent != null) {
          if (currentEnterEvent != null) {
            currentEnterEvent = null;
            currentEnteredEvent = null;
            return READ_PERFORMED;
          }
          assert currentEnteredEvent != null;
          if (blockedThreadFilter != null) {
            ThreadInfo threadInfo = threadManager.getThreadInfo(currentEnteredEvent
                .getThreadIndex());
            if (!blockedThreadFilter.applies(threadInfo)) {
              currentEnterEvent = null;
              currentEnteredEvent = null;
              return READ_PERFORMED;
            }
          }
          MonitorObject monitor = getMonitorObject();
          if (monitor != null) {
            // Monitor blocks are dropped whenever a reentrant-lock filter is active, and also when
            // the monitor filter rejects them; a monitor whose class is unknown passes.
            if (reentrantLockFilter != null || (monitorFilter != null && ! monitorFilter.matches(monitor))) {
              currentEnterEvent = null;
              currentEnteredEvent = null;
              return READ_PERFORMED;
            }
          }
          ReentrantLockObject lock = getReentrantLockObject();
          if (lock != null) {
            // Lock blocks are dropped whenever a monitor filter is active, and also when the
            // reentrant-lock filter rejects them.
            if (monitorFilter != null || (reentrantLockFilter != null && ! reentrantLockFilter.matches(lock))) {
              currentEnterEvent = null;
              currentEnteredEvent = null;
              return READ_PERFORMED;
            }
          }
          // An entered event with no pending enter on the same thread, for example after an exit
          // cleared it, is skipped.
          SyncEnterEvent enterEvent = enterEvents[currentEnteredEvent.getThreadIndex()];
          long blockedTime = -1;
          if (enterEvent == null) {
            currentEnterEvent = null;
            currentEnteredEvent = null;
            return READ_PERFORMED;
          }
          // The block must start before the snapshot end and finish after the snapshot start, so
          // that it overlaps the snapshot.
          if (!isBlockedStartBeforeSnapshotEnd[currentEnteredEvent.getThreadIndex()]
              || !snapshot.isAfterSnapshotStart(reader)) {
            currentEnterEvent = null;
            currentEnteredEvent = null;
            return READ_PERFORMED;
          }
          stackIndex = enterEvent.getStackTraceIndex();
          // An enter event without a stack trace gives no value.
          if (stackIndex == -1) {
            currentEnterEvent = null;
            currentEnteredEvent = null;
            return READ_PERFORMED;
          }
          if (blockedEventFilter != null && !blockedEventFilter.matches(enterEvent.getId())) {
            currentEnterEvent = null;
            currentEnteredEvent = null;
            return READ_PERFORMED;
          }
          // With any blocking filter or extractor, the blocked time becomes the sum of the
          // accepted blockers' times, and a block with no accepted blocker is dropped.
          if (blockingThreadFilter != null || blockingEventFilter != null || blockingExtractor != null) {
            BlockingThreadIterator blockingIter = getBlockingThreadIterator();
            boolean found = false;
            blockedTime = 0;
            while (blockingIter.next()) {
              assert (blockingThreadFilter == null || blockingThreadFilter
                  .applies(getThreadInfo(blockingIter.getThread())))
                  && (blockingEventFilter == null || blockingEventFilter.matches(blockingIter
                      .getId()));
              found = true;
              blockedTime += blockingIter.getBlockedTime();
            }
            if (!found) {
              currentEnterEvent = null;
              currentEnteredEvent = null;
              return READ_PERFORMED;
            }
          }
          // Hold back the entered event and return the enter event now; the next call restores the
          // cached pair before reading another packet.
          assert cachedEnteredEvent == null;
          cachedEnteredEvent = currentEnteredEvent;
          assert cachedBlockedTime == -1;
          cachedBlockedTime = blockedTime;
          currentEnteredEvent = null;

          assert currentEnterEvent == null;
          currentEnterEvent = enterEvent;
          return VALUE_AVAILABLE;
        }
        return READ_PERFORMED;
      }
    } catch (IOException ex) {
      // The reader is closed on a read failure before the exception propagates.
      reader.close();
      throw ex;
    }
    // nextPacket returned null, so there are no more packets.
    reader.close();
    return FINISHED;
  }

  @Override
  public long getBlockCount() {
    return 1;
  }

  @Override
  public StackFrames getBlockedThreadStackFrames() {
    return getStack();
  }

  /**
   * Example: an enter at timestamp 1000 with 100 safepoint time gives start 900, and an entered at
   * 1500 with 150 gives 1350, so the block lasts 450. A start of 0 gives 0, and a filtered sum,
   * when set, takes precedence.
   */
  @Override
  public long getBlockedTime() {
    if (currentEnteredEvent == null) {
      return 0;
    }
    long startBlockedTime = startBlockedTimes[currentEnteredEvent.getThreadIndex()];
    if (startBlockedTime == 0) {
      return 0;
    }
    if (filteredBlockedTime != -1) {
      return filteredBlockedTime;
    }
    return currentEnteredEvent.getTimeStamp()
        - currentEnteredEvent.getCumulatedSafepointTime()
        - startBlockedTime;
  }

  /**
   * Each call invalidates the previously returned iterator. It needs a current entered event, a
   * pending enter on its thread and the blocking thread cache.
   */
  @Override
  public BlockingThreadIterator getBlockingThreadIterator() {
    blockingThreadIterator = new BlockingThreadIteratorImpl();
    return blockingThreadIterator;
  }

  @Override
  public SyncEnterEvent getEnterEvent() {
    return currentEnterEvent;
  }

  @Override
  public SyncEnteredEvent getEnteredEvent() {
    return currentEnteredEvent;
  }

  /**
   * For an entered event, the object id comes from the stored enter event of the same thread.
   */
  @Override
  public MonitorObject getMonitorObject() {
    if(!(currentEnterEvent instanceof MonitorEnterEvent) && !(currentEnteredEvent instanceof MonitorEnteredEvent)) {
      return null;
    }
    long objectId;
    if (currentEnterEvent != null) {
      objectId = currentEnterEvent.getObjectId();
    }
    else {
      assert currentEnteredEvent != null;
      SyncEnterEvent enterEvent = enterEvents[currentEnteredEvent.getThreadIndex()];
      if (enterEvent == null) {
        return null;
      }
      objectId = enterEvent.getObjectId();
    }
    assert objectId <= Integer.MAX_VALUE;
    // Ids at or beyond the map size have not been identified, so no class is known and no monitor
    // is returned.
    if (objectId >= objectId2ClassObject.size()) {
      return null;
    }
    ClassObject clazz = objectId2ClassObject.get((int) objectId);
    if (clazz == null) {
      return null;
    }
    return new MonitorObject(objectId, clazz);
  }

  /**
   * Unlike monitors, no class lookup is needed, so a lock object is returned whenever the enter
   * event is known.
   */
  @Override
  public ReentrantLockObject getReentrantLockObject() {
    if(!(currentEnterEvent instanceof ReentrantLockEnterEvent) && !(currentEnteredEvent instanceof ReentrantLockEnteredEvent)) {
      return null;
    }
    if (currentEnterEvent != null) {
      return new ReentrantLockObject(currentEnterEvent.getObjectId());
    }
    assert currentEnteredEvent != null;
    SyncEnterEvent enterEvent = enterEvents[currentEnteredEvent.getThreadIndex()];
    if (enterEvent != null) {
      return new ReentrantLockObject(enterEvent.getObjectId());
    }
    return null;
  }

  @Override
  public ThreadInfo getThreadInfo(char threadIndex) {
    return threadManager.getThreadInfo(threadIndex);
  }

  public void handle(DisableSynchronizationTraceResponse response) {
  }

  public void handle(EnableSynchronizationTraceResponse response) {
  }

  public void handle(MonitorEnterEvent event) {
    handleImpl(event);
  }

  /**
   * Safepoint time is subtracted here and at the entered end, so time spent in safepoints is not
   * counted as blocked.
   */
  private void handleImpl(SyncEnterEvent event) {
    currentEnterEvent = event;
    startBlockedTimes[event.getThreadIndex()] = event.getTimeStamp()
        - event.getCumulatedSafepointTime();
    enterEvents[event.getThreadIndex()] = event;
    isBlockedStartBeforeSnapshotEnd[event.getThreadIndex()] = snapshot
        .isBeforeSnapshotEnd(reader);
  }

  public void handle(MonitorEnteredEvent event) {
    handleImpl(event);
  }

  /**
   * Only marks the packet's entered event; matching and filtering happen in nextOrReadRaw.
   */
  private void handleImpl(SyncEnteredEvent event) {
    currentEnteredEvent = event;
  }


  /**
   * Waits only raise a counter and produce no values.
   */
  public void handle(MonitorWaitEnterEvent event) {
    nrOfWaitEvents++;
  }

  public void handle(MonitorWaitExitEvent event) {

  }

  public void handle(MonitorExitEvent event) {
    handleImpl(event);
  }

  /**
   * Resets the thread's pending-enter state; the zero start time is the value getBlockedTime
   * checks for.
   */
  private void handleImpl(SyncExitEvent event) {
    startBlockedTimes[event.getThreadIndex()] = 0;
    enterEvents[event.getThreadIndex()] = null;
    isBlockedStartBeforeSnapshotEnd[event.getThreadIndex()] = false;
  }

  public void handle(MonitorNotifyEvent event) {
  }

  public void handle(MonitorNotifyAllEvent event) {
  }

  /**
   * Grows the map to objectId + 1 when needed, for example id 10 with size 4 resizes to 11, then
   * stores the class; each id is expected to be identified only once.
   */
  public void handle(ObjectIdentificationEvent event) {
    long objectId = event.getObjectId();
    assert objectId <= Integer.MAX_VALUE;
    assert objectId >= objectId2ClassObject.size() || objectId2ClassObject.get((int) objectId) == null;
    if (objectId >= objectId2ClassObject.size()) {
      objectId2ClassObject.resize((int) (objectId+1));
    }
    assert objectId < objectId2ClassObject.size();
    objectId2ClassObject.set((int) objectId, event.getClassObject());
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
   * Walks the cache entries for the current block, from the pending enter time to the entered
   * time, for the same object, blocker thread and lock count recorded in the enter event.
   */
  private final class BlockingThreadIteratorImpl implements BlockingThreadIterator {

    private final BlockingThreadCacheIterator iter;

    private BlockingThreadIteratorImpl() {
      assert currentEnteredEvent != null;
      char threadIndex = currentEnteredEvent.getThreadIndex();
      long startBlockedTime = startBlockedTimes[threadIndex];
      long endBlockedTime = currentEnteredEvent.getTimeStamp()
          - currentEnteredEvent.getCumulatedSafepointTime();
      long objectId = enterEvents[threadIndex].getObjectId();
      char blockerThread = enterEvents[threadIndex].getBlockerThreadIndex();
      long lockCountBefore = enterEvents[threadIndex].getLockCount();
      iter = blockingThreadCache.iterator(objectId, startBlockedTime, endBlockedTime, blockerThread, lockCountBefore, currentEnteredEvent);
    }

    @Override
    public boolean next() {
      checkValidity();
      // Without any blocking filter or extractor every cache entry is returned as is.
      if (blockingThreadFilter == null && blockingEventFilter == null && blockingExtractor == null) {
        return iter.next();
      }
      while (iter.next()) {
        // Inside this class getStackIndex is the blocking entry's stack index, so the extractor is
        // matched against the blocker's stack, not the blocked thread's.
        if ((blockingEventFilter == null || blockingEventFilter.matches(iter.getId()))
            && (blockingThreadFilter == null || blockingThreadFilter
                .applies(getThreadInfo(iter.getThread())))
            && (blockingExtractor == null || blockingExtractor.setStack(getStackIndex()))) {
          return true;
        }
      }
      return false;
    }

    @Override
    public char getThread() {
      checkValidity();
      return iter.getThread();
    }

    @Override
    public long getBlockedTime() {
      checkValidity();
      return iter.getBlockedTime();
    }

    @Override
    public int getStackIndex() {
      checkValidity();
      return iter.getStackTraceIndex();
    }

    @Override
    public long getId() {
      checkValidity();
      return iter.getId();
    }

    // only the most recently created iterator may be used
    private void checkValidity() {
      if(blockingThreadIterator != this) {
        throw new IllegalStateException("Iterator not valid anymore.");
      }
    }

  }

  /**
   * Number of wait-enter events handled so far; it grows as packets are read.
   */
  public long getWaitCount() {
    return nrOfWaitEvents;
  }

  /**
   * Null unless the name contains a SwitchToBlocking element, as is the matching resource name
   * below.
   */
  public StackExtractor getBlockingStackExtractor() {
    return blockingExtractor;
  }

  public ResourceName getBlockingResourceName() {
    return blockingResourceName;
  }

  @Override
  public ProgressReporter getReporter() {
    return reporter;
  }
}
