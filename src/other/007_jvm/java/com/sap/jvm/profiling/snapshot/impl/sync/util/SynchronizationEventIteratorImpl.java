/*
 * Turns a recorded synchronization trace into a stream of blocking episodes, each reported as a
 * count and a blocked duration. The reader calls the handle methods while it decodes each packet.
 * Enter events record per-thread start data, and exit events clear it. nextOrReadRaw then checks
 * each entered event against the blocked, monitor, lock, snapshot-window and blocking-thread
 * criteria. An accepted episode is delivered in two steps: first the enter event, which carries
 * the count, then the cached entered event, which carries the time. The inner blocking-thread
 * iterator queries the blocking-thread cache for the current episode and stays valid only until
 * the next step or the next iterator request.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.type.ClassObject;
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
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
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
 * @see SynchronizationSnapshot
 * 
 */
public final class SynchronizationEventIteratorImpl extends AbstractValueIterator<TimeAndCount>
                                                    implements SynchronizationEventIterator,
                                                               SynchronizationEventHandler {
    /**
     * Packet source; the constructor registers this object as its synchronization event handler,
     * so each nextPacket call runs the handle methods below.
     */
    private final ProfilingReader reader;
    private final ThreadManager threadManager;
    /**
     * Assigned only by the constructor's cache branch, so it stays null unless a cache was
     * requested or a blocking filter or extractor is configured; BlockingThreadIteratorImpl needs
     * it.
     */
    private      BlockingThreadCache blockingThreadCache;
    /**
     * Set by the handlers during nextPacket and reset at the start of every step; which of the two
     * fields is non-null tells the caller whether this step is an enter or an entered step.
     */
    private      SyncEnterEvent currentEnterEvent;
    private      SyncEnteredEvent currentEnteredEvent;
    private final ProgressReporter reporter;
    /**
     * A null filter means that criterion is not applied; the blocked filters are checked against
     * the entered event's thread and enter event, the blocking filters against each blocking-cache
     * entry.
     */
    private final ThreadFilter blockedThreadFilter;
    private final ThreadFilter blockingThreadFilter;
    private final MonitorFilter monitorFilter;
    private final ReentrantLockFilter reentrantLockFilter;
    private final SynchronizationEventFilter blockedEventFilter;
    private final SynchronizationEventFilter blockingEventFilter;
    /**
     * Non-null only when the resource name contains a SwitchToBlocking element;
     * blockingResourceName follows the same rule.
     */
    private final StackExtractor blockingExtractor;
    private final ResourceName blockingResourceName;
    // Data structures to keep track of active threads in which only the top-level event is of interest
    private long[] startBlockedTimes;
    private SyncEnterEvent[] enterEvents;
    /**
     * Whether the thread's open enter event was read before the snapshot end; together with the
     * after-start check on the entered packet, this keeps only blockings that overlap the
     * snapshot.
     */
    private boolean[] isBlockedStartBeforeSnapshotEnd;
    /**
     * The only blocking-thread iterator still usable; each getBlockingThreadIterator call replaces
     * it and every step clears it, so older iterators throw on use.
     */
    private BlockingThreadIterator blockingThreadIterator = null;
    /**
     * Holds an accepted entered event and its filtered time between the enter step and the entered
     * step; -1 in cachedBlockedTime means no blocking-thread sum was taken.
     */
    private SyncEnteredEvent cachedEnteredEvent = null;
    private long cachedBlockedTime = -1;
    /**
     * The blocked time for the current entered step when blocking filters summed it, otherwise -1,
     * so that getBlockedTime falls back to the timestamps.
     */
    private long filteredBlockedTime = -1;
    /**
     * Maps object ids to their classes, filled from ObjectIdentificationEvents; monitors whose id
     * has not been identified yet have no entry.
     */
    private final SplitArrayObject<ClassObject> objectId2ClassObject;
    /**
     * Not reset between the two steps of an episode, so the entered step reports the same stack as
     * its enter step.
     */
    private int stackIndex = -1;
    private final SynchronizationSnapshot snapshot;
    /**
     * Counts every wait-enter event the reader has dispatched, whatever the filters would decide.
     */
    private long nrOfWaitEvents = 0;

    
    /**
     * Reads all filters from the resource name, optionally builds the blocking-thread cache, and
     * then starts the reader with one progress unit per packet to read.
     */
    public SynchronizationEventIteratorImpl(final ResourceName name,
                                            final ProgressReporter reporter,
                                            final String message,
                                            final boolean createBlockingThreadCache) throws IOException {
        super(SynchronizationTraceNameExtractor.getBlockedMethodFilter(name),
              SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name),
              reporter);
        
        this.blockedThreadFilter         = SynchronizationTraceNameExtractor.getBlockedThreadFilter(name);
        this.blockingThreadFilter         = SynchronizationTraceNameExtractor.getBlockingThreadFilter(name);
        this.monitorFilter               = SynchronizationTraceNameExtractor.getMonitorFilter(name);
        this.reentrantLockFilter         = SynchronizationTraceNameExtractor.getReentranLockFilter(name);
        this.blockedEventFilter           = SynchronizationTraceNameExtractor.getBlockedEventFilter(name);
        this.blockingEventFilter         = SynchronizationTraceNameExtractor.getBlockingEventFilter(name);
        
        // Without a SwitchToBlocking element, blocking stacks are not extracted.
        if(name.indexOf(SwitchToBlocking.class) == -1) {
            this.blockingResourceName = null;
            this.blockingExtractor = null;
        }
        else {
            this.blockingResourceName = SynchronizationTraceNameExtractor.getBlockingMethodFilter(name);
            this.blockingExtractor = new StackExtractor(this.blockingResourceName, true);
        }
        
        this.snapshot = (SynchronizationSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        
        // The blocking filters and the extractor all walk the cache, so any of them forces it to
        // be built even when the caller did not ask for it.
        if(createBlockingThreadCache || this.blockingThreadFilter != null || this.blockingEventFilter != null || this.blockingExtractor != null) {
            final ResourceName cacheName =
                this.snapshot.asResourceName().addElement(new Elements.CreateBlockingThreadCache());
        
            this.blockingThreadCache = (BlockingThreadCache)name.getResourceManager().get(cacheName, reporter);
        }
        
        this.reader = this.getEventReader();
        this.threadManager = this.reader.getThreadManager();
        this.reporter = reporter;
        this.reporter.setWork(message, this.reader.getNrOfPacketsToRead());
        // Registration must come before the first nextPacket call, otherwise no handler would set
        // the current events or the per-thread arrays.
        this.reader.registerSynchronizationEventHandler(this);
        // Per-thread state indexed by the char thread index, 65536 slots each. A slot holds the
        // thread's latest enter event data until the matching exit event clears it.
        this.startBlockedTimes = new long[Character.MAX_VALUE + 1];
        this.enterEvents = new SyncEnterEvent[Character.MAX_VALUE + 1];
        this.isBlockedStartBeforeSnapshotEnd = new boolean[Character.MAX_VALUE + 1];
        this.objectId2ClassObject = new SplitArrayObject<ClassObject>();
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
        return this.stackIndex;
    }


    /**
     * @see SynchronizationEventIterator#getThreadIndex()
     */
    @Override
    public char getThreadIndex() {
        // In an enter step only the enter event is set, and in the delivered entered step only the
        // entered event is set, so one of them is available whenever a step returned 0.
        if(this.getEnterEvent() != null) {
            return this.getEnterEvent().getThreadIndex();
        }
        
        return this.getEnteredEvent().getThreadIndex();
    }


    /**
     * An accepted blocking yields (time 0, count 1) in its enter step and (blocked time, count 0)
     * in its entered step, so summing both steps gives one count with the full duration.
     */
    @Override
    public TimeAndCount getValue() {
        final long nrOfCounts = this.getEnterEvent() == null ? 0 : this.getBlockCount();
        final long duration   = this.getEnteredEvent() == null ? 0 : this.getBlockedTime();
        
        return new TimeAndCount(duration, nrOfCounts);
    }


    /**
     * This iterator only produces values by reading raw packets.
     */
    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        throw new UnsupportedOperationException();
    }

    
    /**
     * Returns 0 for a delivered step, 1 for a packet that was skipped, and 2 at the end of the
     * trace. An accepted blocking takes two 0-returning calls: the one that reads its entered
     * packet and delivers the enter event, and the next call, which delivers the cached entered
     * event without reading a packet.
     */
    @Override
    protected int nextOrReadRaw() throws IOException {
        // Clearing first lets the handlers run during nextPacket show which event kinds this
        // packet contained, and invalidates the last blocking-thread iterator.
        this.currentEnterEvent = null;
        this.currentEnteredEvent = null;
        this.blockingThreadIterator = null;
        this.filteredBlockedTime = -1;
        
        // The second step of an episode: no packet is read, so the per-thread arrays still hold
        // this episode's start data for getBlockedTime.
        if(this.cachedEnteredEvent != null) {
            this.currentEnteredEvent = this.cachedEnteredEvent;
            this.cachedEnteredEvent = null;
            this.filteredBlockedTime = this.cachedBlockedTime;
            this.cachedBlockedTime = -1;
            return 0; //deliver the cached SyncEnteredEvent
        }
        
        try {
            if(this.reader.nextPacket() == null) {
                this.reader.close();
                return 2; //end-of-File reached
            }
                                    
            // Advances progress by one packet.
            this.reporter.reportNextOrThrow();
            
            if(this.currentEnterEvent == null && this.currentEnteredEvent == null) {
                return 1; //packet contained no sync enter/entered event
            }
            
            // The enter handler has already stored the event per thread; it is reported only once
            // its entered event passes the filters.
            if(this.currentEnterEvent != null) {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1; //only the matching SyncEnteredEvent is of interest, not the SyncEnterEvent
            }
            
            assert this.currentEnteredEvent != null;

            if(this.blockedThreadFilter != null) {
                final ThreadInfo threadInfo = this.threadManager.getThreadInfo(this.currentEnteredEvent.getThreadIndex());
            
                if(!this.blockedThreadFilter.applies(threadInfo)) {
                    this.currentEnterEvent = null;
                    this.currentEnteredEvent = null;
                    return 1; //blocked thread does not match filter
                }
            }
            
            final MonitorObject monitor = this.getMonitorObject();
            // Any set lock filter excludes monitors, and a set monitor filter must match; a
            // monitor whose object was never identified is null here and is not filtered.
            if(monitor != null && (this.reentrantLockFilter != null || this.monitorFilter != null && !this.monitorFilter.matches(monitor))) 
            {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1; //MonitorObject does not match filter
            }
            
            final ReentrantLockObject lock = this.getReentrantLockObject();
            // The mirror of the monitor rule: any set monitor filter excludes reentrant locks, and
            // a set lock filter must match.
            if(lock != null && (this.monitorFilter != null || this.reentrantLockFilter != null && !this.reentrantLockFilter.matches(lock))) 
            {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1; //ReentrantLockObject does not match filter
            }
            
            //find (corresponding) SyncEnterEvent
            final SyncEnterEvent enterEvent = this.enterEvents[this.currentEnteredEvent.getThreadIndex()];
            // Stays -1 unless the blocking filters sum a time below.
            long blockedTime = -1;
            
            if(enterEvent == null) {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1; //no matching SyncEnterEvent recorded for this thread
            }
            
            // An enter event read after the snapshot end means the blocking began outside the
            // snapshot.
            if(!this.isBlockedStartBeforeSnapshotEnd[this.currentEnteredEvent.getThreadIndex()]) {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1; //the blocking-event does not overlap with the synchronization snapshot
            }
                    
            if(!this.snapshot.isAfterSnapshotStart(this.reader)) {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1; //packet is before synchronization-snapshot's start
            }          
                        
            this.stackIndex = enterEvent.getStackTraceIndex();
            
            // An enter event without a stack trace index cannot be attributed to a stack, so the
            // episode is dropped.
            if(this.stackIndex == -1) {
                this.currentEnterEvent = null;
                this.currentEnteredEvent = null;
                return 1;
            }
            
            if(this.blockedEventFilter != null) {
                if(!this.blockedEventFilter.matches(enterEvent.getId())) {
                    this.currentEnterEvent = null;
                    this.currentEnteredEvent = null;
                    return 1; //blocked event does not match filter
                }
            }
            
            // apply the blocking-thread filters and sum up the matching blocked time
            if (this.blockingThreadFilter != null || this.blockingEventFilter != null || this.blockingExtractor != null) {
                // Only matching blocking threads are returned; for example, matches of 30 and 70
                // give a blocked time of 100 instead of the timestamp difference.
                final BlockingThreadIterator blockingIter = this.getBlockingThreadIterator();
                boolean found = false;
                blockedTime = 0;
                
                while(blockingIter.next()) {
                    assert (this.blockingThreadFilter == null || this.blockingThreadFilter.applies(this.getThreadInfo(blockingIter.getThread()))) &&
                           (this.blockingEventFilter == null || this.blockingEventFilter.matches(blockingIter.getId()));
                    found = true;
                    blockedTime += blockingIter.getBlockedTime();
                }
                
                if(!found) {
                    this.currentEnterEvent = null;
                    this.currentEnteredEvent = null;
                    return 1; //no blocking thread of interest
                }
            }
                
            // The entered event and its time wait here for the next call, which delivers them as
            // the entered step.
            assert this.cachedEnteredEvent == null;
            this.cachedEnteredEvent = this.currentEnteredEvent;
            
            assert this.cachedBlockedTime == -1;
            this.cachedBlockedTime = blockedTime;
            
            this.currentEnteredEvent = null; //in order to return the blockings one-at-a-time
            assert this.currentEnterEvent == null; //in any case this is true
            // This step exposes only the enter event, so getValue counts 1 with time 0.
            this.currentEnterEvent = enterEvent;
            
            return 0; //last packet was successfully read and not filtered
        }
        catch(final IOException ex) {
            // The reader is closed before rethrowing, so a failed read leaves no open reader
            // behind.
            this.reader.close();
            throw ex;
        }
    }
    

    /**
     * @see SynchronizationEventIterator#getBlockCount()
     */
    @Override
    public long getBlockCount() {
        // Constant, but getValue uses it only in enter steps, so each accepted blocking counts
        // once.
        return 1;
    }

    /**
     * @see SynchronizationEventIterator#getBlockedThreadStackFrames()
     */
    @Override
    public StackFrames getBlockedThreadStackFrames() {
        return this.getStack();
    }

    
    /**
     * @see SynchronizationEventIterator#getBlockedTime()
     */
    @Override
    public long getBlockedTime() {
        // Only entered steps carry a time; enter steps and skipped packets return 0.
        if(this.currentEnteredEvent == null) {
            //invalid event of interest
            return 0;
        }
        
        final long startBlockedTime = this.startBlockedTimes[this.currentEnteredEvent.getThreadIndex()];
                
        // 0 marks a slot with no open enter event, as after an exit event cleared it.
        if(startBlockedTime == 0) {
            return 0; //invalid startBlockedTime of interest
        }
        
        if(this.filteredBlockedTime != -1) {
            return this.filteredBlockedTime;
        }
        
        // Safepoint time is subtracted at both ends; for an enter at 1000 with 100 cumulated
        // safepoint time and an entered event at 1500 with 250, the result is 1250 - 900 = 350.
        final long endBlockedTime = this.currentEnteredEvent.getTimeStamp()- this.currentEnteredEvent.getCumulatedSafepointTime();
        return endBlockedTime - startBlockedTime;
    }

    
    /**
     * @see SynchronizationEventIterator#getBlockingThreadIterator()
     */
    @Override
    public BlockingThreadIterator getBlockingThreadIterator() {
        // Each call builds a new iterator over the current entered event and invalidates the
        // previous one; it needs a non-null entered event, an open enter event for that thread and
        // the blocking-thread cache.
        this.blockingThreadIterator = new BlockingThreadIteratorImpl();
        return this.blockingThreadIterator;
    }
    

    /**
     * 
     * @see SynchronizationEventIterator#getEnterEvent()
     */
    @Override
    public SyncEnterEvent getEnterEvent() {
        return this.currentEnterEvent;
    }


    /**
     * 
     * @see SynchronizationEventIterator#getEnteredEvent()
     */
    @Override
    public SyncEnteredEvent getEnteredEvent() {
        return this.currentEnteredEvent;
    }


    /**
     * @see SynchronizationEventIterator#getMonitorObject()
     */
    @Override
    public MonitorObject getMonitorObject() {
        // Resolves the object id from the enter event, or, in an entered step, from the thread's
        // stored enter event, and then looks up its class.
        if(!(this.currentEnterEvent instanceof MonitorEnterEvent) &&
           !(this.currentEnteredEvent instanceof MonitorEnteredEvent)) {
            return null;
        }
        
        final long objectId;
        
        if(this.currentEnterEvent != null) {
            objectId = this.currentEnterEvent.getObjectId();
        }
        else {
            assert this.currentEnteredEvent != null;
            final SyncEnterEvent enterEvent = this.enterEvents[this.currentEnteredEvent.getThreadIndex()];
            
            if(enterEvent == null) {
                return null;
            }
            
            objectId = enterEvent.getObjectId();
        }
        
        assert objectId <= Integer.MAX_VALUE;
        
        // Ids that are beyond the map or that map to null have not been identified yet, so no
        // MonitorObject can be built.
        if(objectId >= this.objectId2ClassObject.size()) {
            return null;
        }
        
        final ClassObject clazz = this.objectId2ClassObject.get((int)objectId);
        
        if(clazz == null) {
            return null;
        }
        
        return new MonitorObject(objectId, clazz);
    }


    /**
     * @see SynchronizationEventIterator#getReentrantLockObject()
     */
    @Override
    public ReentrantLockObject getReentrantLockObject() {
        // Needs no class lookup, so any reentrant-lock event whose enter event is known yields an
        // object.
        if(!(this.currentEnterEvent instanceof ReentrantLockEnterEvent) &&
           !(this.currentEnteredEvent instanceof ReentrantLockEnteredEvent)) {
            return null;
        }
        
        if(this.currentEnterEvent != null) {
            return new ReentrantLockObject(this.currentEnterEvent.getObjectId());
        }
        
        assert this.currentEnteredEvent != null;
        final SyncEnterEvent enterEvent = this.enterEvents[this.currentEnteredEvent.getThreadIndex()];
        
        if(enterEvent != null) {
            return new ReentrantLockObject(enterEvent.getObjectId());
        }
        
        return null;
    }


    /**
     * 
     * @see SynchronizationEventIterator#getThreadInfo(char)
     */
    @Override
    public ThreadInfo getThreadInfo(char threadIndex) {
        return this.threadManager.getThreadInfo(threadIndex);
    }

    
    @Override
    public void handle(final DisableSynchronizationTraceResponse response) {
        //Do nothing
    }

   
    @Override
    public void handle(final EnableSynchronizationTraceResponse response) {
        //Do nothing
    }


    /**
     * 
     * @see SynchronizationEventHandler#handle(MonitorEnterEvent)
     */
    @Override
    public void handle(MonitorEnterEvent event) {
        this.handleImpl(event);
    }


    private void handleImpl(final SyncEnterEvent event) {
        this.currentEnterEvent = event;
        // The start time excludes safepoint time in the same way getBlockedTime does for the end.
        this.startBlockedTimes[event.getThreadIndex()] = event.getTimeStamp()-event.getCumulatedSafepointTime();
        this.enterEvents[event.getThreadIndex()] = event;
        // Evaluated at the reader's current packet, i.e. where the enter event was read.
        this.isBlockedStartBeforeSnapshotEnd[event.getThreadIndex()] = this.snapshot.isBeforeSnapshotEnd(this.reader);
    }


    /**
     * 
     * @see SynchronizationEventHandler#handle(MonitorEnteredEvent)
     */
    @Override
    public void handle(MonitorEnteredEvent event) {
        this.handleImpl(event);
    }
    

    private void handleImpl(final SyncEnteredEvent event) {
        // Does not touch the per-thread arrays; they stay filled until the exit event, so
        // getBlockedTime and the blocking iterator can still read the start data.
        this.currentEnteredEvent = event;
    }


    /**
     * Increments the wait count.
     * @param event it's an WaitEnterEvent.
     */
    @Override
    public void handle(MonitorWaitEnterEvent event) {
        // Counted at dispatch time, including wait events in packets that are later skipped.
        this.nrOfWaitEvents += 1;
    }

    
    /**
     * Wait exit events are ignored.
     * @see SynchronizationEventHandler#handle(MonitorWaitExitEvent)
     */
    @Override
    public void handle(MonitorWaitExitEvent event) {
        // Do nothing
    }


    /**
     * @see SynchronizationEventHandler#handle(MonitorExitEvent)
     */
    @Override
    public void handle(MonitorExitEvent event) {
        this.handleImpl(event);
    }
    
    
    private void handleImpl(final SyncExitEvent event) {
        // Resets the thread's slot to the empty state that getBlockedTime and nextOrReadRaw check
        // for.
        this.startBlockedTimes[event.getThreadIndex()] = 0;
        this.enterEvents[event.getThreadIndex()] = null;
        this.isBlockedStartBeforeSnapshotEnd[event.getThreadIndex()] = false;
    }

    
    /**
     * @see SynchronizationEventHandler#handle(MonitorNotifyEvent)
     */
    @Override
    public void handle(MonitorNotifyEvent event) {
          //nothing to do
    }

    
    /**
     * @see SynchronizationEventHandler#handle(MonitorNotifyAllEvent)
     */
    @Override
    public void handle(MonitorNotifyAllEvent event) {
        //nothing to do
    }

    
    /**
     * @see SynchronizationEventHandler#handle(ObjectIdentificationEvent)
     */
    @Override
    public void handle(final ObjectIdentificationEvent event) {
        // The map grows on demand to id + 1 entries; for example, id 15 with size 10 resizes it to
        // 16, and each id is expected to be identified at most once.
        final long objectId = event.getObjectId();
        assert objectId <= Integer.MAX_VALUE;
        assert objectId >= this.objectId2ClassObject.size() ||
        this.objectId2ClassObject.get((int)objectId) == null;
        
        if(objectId >= this.objectId2ClassObject.size()) {
            this.objectId2ClassObject.resize((int)(objectId+1));
        }
        
        assert objectId < this.objectId2ClassObject.size();
        this.objectId2ClassObject.set((int)objectId, event.getClassObject());
    }


    /**
     * @see SynchronizationEventHandler#handle(ReentrantLockEnterEvent)
     */
    @Override
    public void handle(ReentrantLockEnterEvent event) {
        this.handleImpl(event);
    }


    /**
     * @see SynchronizationEventHandler#handle(ReentrantLockEnteredEvent)
     */
    @Override
    public void handle(ReentrantLockEnteredEvent event) {
        this.handleImpl(event);
    }


    /**
     * @see SynchronizationEventHandler#handle(ReentrantLockExitEvent)
     */
    @Override
    public void handle(ReentrantLockExitEvent event) {
        this.handleImpl(event);
    }


    @Override
    public long getWaitCount() {
        return this.nrOfWaitEvents;
    }

    @Override
    public StackExtractor getBlockingStackExtractor() {
        return this.blockingExtractor;
    }

    @Override
    public ResourceName getBlockingResourceName() {
        return this.blockingResourceName;
    }
    
    /**
     * Walks the cache entries for the blocker of the current episode and applies the blocking
     * filters and the stack extractor to each one.
     */
    private final class BlockingThreadIteratorImpl implements BlockingThreadIterator {
        private final BlockingThreadCacheIterator iter;
        
        private BlockingThreadIteratorImpl() {
            assert SynchronizationEventIteratorImpl.this.currentEnteredEvent != null;
            final char threadIndex = SynchronizationEventIteratorImpl.this.currentEnteredEvent.getThreadIndex();
            final long startBlockedTime = SynchronizationEventIteratorImpl.this.startBlockedTimes[threadIndex];
            final long endBlockedTime = SynchronizationEventIteratorImpl.this.currentEnteredEvent.getTimeStamp() - SynchronizationEventIteratorImpl.this.currentEnteredEvent.getCumulatedSafepointTime();
            // The lock object, the blocker thread and the lock count all come from the thread's
            // stored enter event, which must still be open.
            final long objectId = SynchronizationEventIteratorImpl.this.enterEvents[threadIndex].getObjectId();
            final char blockerThread = SynchronizationEventIteratorImpl.this.enterEvents[threadIndex].getBlockerThreadIndex();
            final long lockCountBefore = SynchronizationEventIteratorImpl.this.enterEvents[threadIndex].getLockCount();
            
            this.iter = SynchronizationEventIteratorImpl.this.blockingThreadCache.iterator(objectId,
                                                                                           startBlockedTime,
                                                                                           endBlockedTime,
                                                                                           blockerThread,
                                                                                           lockCountBefore,
                                                                                           SynchronizationEventIteratorImpl.this.currentEnteredEvent);
        }
        
        @Override
        public boolean next() {
            this.checkValidity();
            
            // With no blocking criteria configured, every cache entry is returned.
            if(SynchronizationEventIteratorImpl.this.blockingThreadFilter == null && 
                    SynchronizationEventIteratorImpl.this.blockingEventFilter == null &&
                    SynchronizationEventIteratorImpl.this.blockingExtractor == null) {
                return this.iter.next();
            }
            
            // Skips entries until one passes the event filter, the thread filter and the
            // extractor's setStack on the entry's stack index; false means none remain.
            while(this.iter.next()) {
                if((SynchronizationEventIteratorImpl.this.blockingEventFilter == null || SynchronizationEventIteratorImpl.this.blockingEventFilter.matches(this.iter.getId())) &&
                        (SynchronizationEventIteratorImpl.this.blockingThreadFilter == null || SynchronizationEventIteratorImpl.this.blockingThreadFilter.applies(getThreadInfo(this.iter.getThread()))) &&
                           (SynchronizationEventIteratorImpl.this.blockingExtractor == null || SynchronizationEventIteratorImpl.this.blockingExtractor.setStack(this.getStackIndex()))) {
                    return true;
                }
            }
            
            return false;
        }
        
        @Override
        public char getThread() {
            this.checkValidity();
            return this.iter.getThread();
        }
        
        
        @Override
        public long getBlockedTime() {
            this.checkValidity();            
            return this.iter.getBlockedTime();
        }
        
        @Override
        public int getStackIndex() {
            this.checkValidity();            
            return this.iter.getStackTraceIndex();
        }
        
        @Override
        public long getId() {
            this.checkValidity();            
            return this.iter.getId();
        }
        
        /**
         * Every accessor checks validity first, so an iterator used after a later step or a newer
         * getBlockingThreadIterator call throws IllegalStateException.
         */
        private void checkValidity() {
            if(SynchronizationEventIteratorImpl.this.blockingThreadIterator != this) {
                throw new IllegalStateException("Iterator not valid anymore.");
            }
        }
    }
    
    @Override
    public ProgressReporter getReporter(){
        return this.reporter;
    }

}
