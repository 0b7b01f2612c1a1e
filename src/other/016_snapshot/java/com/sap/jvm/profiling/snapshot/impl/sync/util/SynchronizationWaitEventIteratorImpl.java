/*
 * Iterates over monitor wait intervals of a synchronization snapshot, yielding TimeAndCount values
 * tied to a thread and a stack trace index. It registers itself as event handler on the snapshot's
 * event reader; each nextOrReadRaw call reads one packet, and the handle callbacks set the current
 * event fields and fill per-thread tables indexed by thread index. A wait-enter event only records
 * the thread's pending wait; the matching wait-exit event then yields two values in a row, first a
 * count from the enter event and then the duration from the exit event. An optional monitor filter
 * drops waits whose monitor, resolved through class objects from object identification events,
 * does not match.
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

public final class SynchronizationWaitEventIteratorImpl extends AbstractValueIterator< TimeAndCount > implements SynchronizationWaitEventIterator, SynchronizationEventHandler {

    private final ProfilingReader                                                                    reader;
                                                                                                     
    /**
     * Set by the handle callbacks while a packet is read and reset at the start of each
     * nextOrReadRaw. Whenever a value is returned, exactly one of the two is non-null.
     */
    private MonitorWaitEnterEvent                                                                    currentWaitEnterEvent;
    private MonitorWaitExitEvent                                                                     currentWaitExitEvent;
                                                                                                     
    private final ProgressReporter                                                                   reporter;

    /**
     * Per-thread wait start, computed as timestamp minus cumulated safepoint time, or -1 when the
     * thread has no recorded wait enter.
     */
    private long[]                                                                                   startWaitTimes;

    /**
     * Last wait-enter event per thread. It is not cleared when the exit is handled and is only
     * replaced by the thread's next wait enter.
     */
    private MonitorWaitEnterEvent[]                                                                  waitingEnterEvents;

    /**
     * Records whether the thread's last wait enter was read before the snapshot end, evaluated at
     * the moment the enter event was handled.
     */
    private boolean[]                                                                                isWaitStartBeforeSnapshotEnd;

    /**
     * Exit event held back between the count value and the duration value of one wait.
     */
    private MonitorWaitExitEvent                                                                     cachedWaitExitEvent              = null;

    private int                                                                                      stackIndex                       = -1;

    private final MonitorFilter                                                                      monitorFilter;
    /**
     * Only created when a monitor filter exists, because getMonitorObject is its only reader.
     */
    private final SplitArrayObject< ClassObject >                                                    objectId2ClassObject;

    /**
     * Monitor object id per thread from its last wait enter, or -1 if none; used to resolve the
     * monitor for exit events.
     */
    private final long[]                                                                             objectIds;

    private final SynchronizationSnapshot                                                            snapshot;

    private SynchronizationWaitEventIteratorImpl( final SynchronizationSnapshot snapshot, final ResourceName name, final ProgressReporter reporter, final String title ) throws OperationCanceledException {
        super( name, snapshot, reporter );
        reader = getEventReader();
        this.snapshot = snapshot;
        this.reporter = reporter;
        reporter.setWork( title, reader.getNrOfPacketsToRead() );
        reader.registerSynchronizationEventHandler( this );

        // Size 65536 covers every char thread index from 0 to 65535, so indexing by getThreadIndex
        // stays in bounds.
        startWaitTimes = new long[ 65536 ];
        waitingEnterEvents = new MonitorWaitEnterEvent[ 65536 ];
        objectIds = new long[65536];
        isWaitStartBeforeSnapshotEnd = new boolean[ 65536 ];
        
        // -1 marks a missing start time or object id; getDuration and getMonitorObject check for
        // it.
        for( int i = 0; i < waitingEnterEvents.length; i++ ) {
            waitingEnterEvents[ i ] = null;
            startWaitTimes[ i ] = -1;
            objectIds[i] = -1;
            isWaitStartBeforeSnapshotEnd[i] = false;
        }

        monitorFilter = SynchronizationTraceNameExtractor.getMonitorFilter( name );
        objectId2ClassObject = monitorFilter != null ? new SplitArrayObject< ClassObject >() : null;
    }

    
    public SynchronizationWaitEventIteratorImpl( final SynchronizationSnapshot snapshot, final ProgressReporter reporter, final String title ) throws OperationCanceledException {
        this( snapshot, snapshot.asResourceName(), reporter, title );
    }

    public SynchronizationWaitEventIteratorImpl( final ResourceName name, final ProgressReporter reporter, final String title ) throws OperationCanceledException {
        // Resolves the snapshot through the session's resource manager factory; the cast requires
        // it to be a SynchronizationSnapshotImpl.
        this( (SynchronizationSnapshotImpl)SnapshotResourceManagerFactory.get( name.getSession() ).getSnapshot( name ), reporter, title );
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
        // In the duration step only the exit event is set, so the thread index comes from it.
        if( getMonitorWaitEnterEvent() != null )
            return getMonitorWaitEnterEvent().getThreadIndex();
        return getMonitorWaitExitEvent().getThreadIndex();
    }

    @Override
    public TimeAndCount getValue() {
        // For one wait, the first value is (0, 1) because only the enter event is set, and the
        // second is (duration, 0) because only the exit event is set.
        final long nrOfCounts = getMonitorWaitEnterEvent() == null ? 0 : 1;
        final long duration = getMonitorWaitExitEvent() == null ? 0 : getDuration();
        return new TimeAndCount( duration, nrOfCounts );
    }

    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        // Values come only from raw events read by nextOrReadRaw.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns 0 when a value is ready, 1 when the packet produced no value, and 2 after the last
     * packet, once the reader is closed.
     */
    @Override
    protected int nextOrReadRaw() throws IOException {
        currentWaitEnterEvent = null;
        currentWaitExitEvent = null;

        // Second step of a wait pair: emits the held-back exit event so getValue reports its
        // duration.
        if (cachedWaitExitEvent != null) {
            currentWaitExitEvent = cachedWaitExitEvent;
            cachedWaitExitEvent = null;

            // currentWaitEnterEvent is null in this step, so the stack index is read from the
            // thread's stored enter event.
            stackIndex = waitingEnterEvents[currentWaitExitEvent.getThreadIndex()].getStackTraceIndex();
            return 0;
        }

        try {
            if (reader.nextPacket() != null) {
                // Reports progress as packets read against the total set in the constructor; a
                // false return cancels the iteration.
                if (!reporter.report(reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }
                // The packet contained no wait enter or wait exit event.
                if (currentWaitEnterEvent == null && currentWaitExitEvent == null) {
                    return 1;
                }
                
                // apply monitor filter:
                if (monitorFilter != null) {
                    // May be null when the monitor's id or class is unknown; matches decides what
                    // happens then.
                    final MonitorObject mo = getMonitorObject();
                    if (!monitorFilter.matches(mo)) {
                        currentWaitEnterEvent = null;
                        currentWaitExitEvent = null;
                        return 1;
                    }
                }
                
                // An enter event never yields a value on its own; its data was already stored by
                // handle.
                if (currentWaitEnterEvent != null) {
                    currentWaitEnterEvent = null;
                    currentWaitExitEvent = null;
                    return 1;
                } else {
                    assert currentWaitExitEvent != null && (currentWaitEnterEvent == null);
                    
                    final char threadIndex = currentWaitExitEvent.getThreadIndex();
                    // Pairs the exit with the last wait enter recorded for the same thread.
                    currentWaitEnterEvent = waitingEnterEvents[threadIndex];
                    // The enter must exist, carry a stack trace index and have started before the
                    // snapshot end. Together with the next check, this keeps only waits that
                    // overlap the snapshot interval.
                    if (currentWaitEnterEvent != null && currentWaitEnterEvent.getStackTraceIndex() != -1 && isWaitStartBeforeSnapshotEnd[threadIndex]) {
                        //only count if wait exit event is in interval
                        if (snapshot.isAfterSnapshotStart(reader)) {
                            // Splits the pair: this call returns the enter event, and the next
                            // call returns the cached exit event.
                            cachedWaitExitEvent = currentWaitExitEvent;
                            currentWaitExitEvent = null;

                            stackIndex = currentWaitEnterEvent.getStackTraceIndex();
                            return 0;
                        } else {
                            currentWaitEnterEvent = null;
                            currentWaitExitEvent = null;
                        }
                    } else {
                        currentWaitEnterEvent = null;
                        currentWaitExitEvent = null;
                    }
                    return 1;
                }
            }
        } catch( final IOException ex ) {
            reader.close();
            throw ex;
        }
        // No more packets: the reader is closed once, here or on an IOException.
        reader.close();
        return 2;
    }

    @Override
    public long getDuration() {
        if (currentWaitExitEvent == null)
            return 0;

        final long startWaitTime = startWaitTimes[currentWaitExitEvent.getThreadIndex()];
        if (startWaitTime == -1)
            return 0;
        
        // Example: an enter at 1000 with safepoint time 100 stores 900, and an exit at 1500 with
        // safepoint time 150 gives 1350 - 900 = 450. Safepoint pauses are excluded, and negative
        // results are clamped to 0.
        return Math.max(0, currentWaitExitEvent.getTimeStamp() - currentWaitExitEvent.getCumulatedSafepointTime() - startWaitTime);
    }

    @Override
    public MonitorWaitEnterEvent getMonitorWaitEnterEvent() {
        return currentWaitEnterEvent;
    }

    @Override
    public MonitorWaitExitEvent getMonitorWaitExitEvent() {
        return currentWaitExitEvent;
    }

    public void handle( final EnableSynchronizationTraceResponse response ) {}

    public void handle( final DisableSynchronizationTraceResponse response ) {}

    public void handle( final MonitorWaitEnterEvent event ) {
        currentWaitEnterEvent = event;
        // Stores what the later exit needs, because the exit is paired only by thread index.
        startWaitTimes[event.getThreadIndex()] = event.getTimeStamp() - event.getCumulatedSafepointTime();
        waitingEnterEvents[event.getThreadIndex()] = event;
        objectIds[event.getThreadIndex()] = event.getObjectId();
        // Evaluated against the reader's current position, so it reflects when the enter was read.
        isWaitStartBeforeSnapshotEnd[event.getThreadIndex()] = snapshot.isBeforeSnapshotEnd(reader);
    }

    public void handle( final MonitorWaitExitEvent event ) {
        currentWaitExitEvent = event;
    }

    public void handle( final MonitorEnterEvent event ) {}

    public void handle( final MonitorEnteredEvent event ) {}

    public void handle( final MonitorExitEvent event ) {}

    public void handle( final MonitorNotifyEvent event ) {}

    public void handle( final MonitorNotifyAllEvent event ) {}

    public void handle( final ObjectIdentificationEvent event ) {
        if( objectId2ClassObject != null ) {
            final long objectId = event.getObjectId();
            assert objectId <= Integer.MAX_VALUE;
            assert objectId >= objectId2ClassObject.size() || objectId2ClassObject.get( (int)objectId ) == null;
            // Grows the table to objectId + 1 slots; the asserts expect ids that fit in an int and
            // are set only once.
            if( objectId >= objectId2ClassObject.size() ) {
                objectId2ClassObject.resize( (int)( objectId + 1 ) );
            }
            assert objectId < objectId2ClassObject.size();
            objectId2ClassObject.set( (int)objectId, event.getClassObject() );
        }
    }

    public void handle( final ReentrantLockEnterEvent event ) {}

    public void handle( final ReentrantLockEnteredEvent event ) {}

    public void handle( final ReentrantLockExitEvent event ) {}
    
    /**
     * For an enter event the object id is taken from the event itself; for an exit event it comes
     * from the thread's stored wait enter.
     */
    private MonitorObject getMonitorObject(){
        final long oid;
        if( currentWaitEnterEvent != null ) {
            oid = currentWaitEnterEvent.getObjectId();
        }
        else{
            assert currentWaitExitEvent != null;
            oid = objectIds[ currentWaitExitEvent.getThreadIndex() ];
            if(oid == -1 )
                return null;
        }
        assert oid <= Integer.MAX_VALUE;
        // An id beyond the table, or one with no class, has no identification event yet, so no
        // MonitorObject is built.
        if( oid >= objectId2ClassObject.size() ) {
            return null;
        }
        final ClassObject clazz = objectId2ClassObject.get( (int)oid );
        if( clazz == null ) {
            return null;
        }
        return new MonitorObject( oid, clazz );
    }

    @Override
    public ProgressReporter getReporter() {
        return reporter;
    }

}
