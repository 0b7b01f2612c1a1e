/*
 * Builds, stores and queries a per-object index of monitor-exit events taken from a
 * synchronization snapshot's event stream, so that the exits falling inside a thread's blocked
 * interval can be walked in lock-count order. `create` makes one pass over the packets, pairing
 * each thread's enter, entered and exit events per object, then sorts each object's exit list by
 * lock count. The reading constructor and `write` mirror one binary layout. `iterator` finds the
 * starting exit by binary search on lock count. It bounds the walk by a lock-count limit, taken
 * from the exit recorded after the given entered event or, failing that, from a timestamp
 * heuristic.
 */
package com.sap.jvm.profiling.snapshot.impl.sync.util;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

@SuppressWarnings("deprecation")
public final class BlockingThreadCache1 extends AbstractResource implements SnapshotResource, BlockingThreadCache {
    /**
     * Written first by `write` and checked by `readVersion` on load, so any change to the field
     * order of the reading constructor and `write` must go together with this value.
     */
    private static final int VERSION = 0;
    /**
     * Object id to its exit events; after `create` or a load of written data each list is in
     * ascending lock-count order, which the binary search in `findInitialIndex` relies on.
     */
    private final Map<Long, List<Value>> obj2ExitEvents = new HashMap<Long, List<Value>>();

    /**
     * Maps an entered event (thread, raw timestamp, object) to the lock count of the first exit by
     * the same thread on the same object after it; `iterator` uses it as the upper limit of the
     * walk.
     */
    private final Map<EnteredKey, Long> entered2LockCount = new HashMap<EnteredKey, Long>();
    
    /**
     * Number of progress steps for `write`: all stored exit values plus all entered entries,
     * computed by `sort` or read back from the stream.
     */
    private long writeWork;
    
    private BlockingThreadCache1(ResourceName name) {
        super(name);
    }
    
    /**
     * Reads in exactly the order `write` emits. One progress step is reported per value and per
     * entered entry, matching the stored `writeWork`.
     */
    public BlockingThreadCache1(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        
        reader.readVersion(VERSION);
        
        writeWork = reader.readInt64();
        reporter.setWork(I18n.___2("Reading the blocking threads information .... (<%> %)"), writeWork);
        int nrOfObjectIds = reader.readInt32();
        for(int i = 0; i < nrOfObjectIds; ++i) {
            long objectId = reader.readInt64();
            int nrOfValues = reader.readInt32();
            ArrayList<Value> values = new ArrayList<Value>(nrOfValues);
            for(int j = 0; j < nrOfValues; ++j) {
                reporter.reportNextOrThrow();
                values.add(new Value(reader));
            }
            obj2ExitEvents.put(objectId, values);
        }
        
        int nrOfEntered = reader.readInt32();
        for(int i = 0; i < nrOfEntered; ++i) {
            reporter.reportNextOrThrow();
            // Java evaluates arguments left to right, so the key fields are read before the lock
            // count, matching the order in `write`.
            entered2LockCount.put(new EnteredKey(reader), reader.readInt64());
        }
    }
    
    public static BlockingThreadCache1 create(ResourceName name, ProgressReporter reporter) throws IOException {
        SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
        SynchronizationSnapshotImpl snapshot = (SynchronizationSnapshotImpl) manager.getSnapshot(name);
        ProfilingReader reader = snapshot.getEventReader(reporter);
        reporter.setWork(I18n.___2("Checking for blocking threads ... (<%> %)"), reader.getNrOfPacketsToRead());
        BlockingThreadCache1 blockingThreadCache = new BlockingThreadCache1(name);
        
        // Entered events still waiting for their thread's exit on the same object, keyed by thread
        // and object.
        Map<SynchronizationEventKey, EnteredKey> thread2EnteredKey = new HashMap<BlockingThreadCache1.SynchronizationEventKey, BlockingThreadCache1.EnteredKey>();
        // Indexed by the char thread index, so 65536 slots cover every possible index; -1 marks a
        // thread with no pending enter.
        long[] blockedThread2ObjectId = new long[65536];
        for(int i = 0; i < blockedThread2ObjectId.length; ++i) blockedThread2ObjectId[i] = -1;
        try {
            ProfilingPacket currentPacket;
            while ((currentPacket = reader.nextPacket()) != null) {
                reporter.reportNextOrThrow();
                if(currentPacket instanceof SyncExitEvent) {
                    SyncExitEvent event = (SyncExitEvent)currentPacket;
                    // The stored exit timestamp has the cumulated safepoint time subtracted, while
                    // entered keys keep the raw timestamp.
                    long timestamp = event.getTimeStamp() - event.getCumulatedSafepointTime();
                    long objectId = event.getObjectId();
                    char threadIndex = event.getThreadIndex();
                    blockingThreadCache.add(objectId, threadIndex, event.getLockCount(), event.getStackTraceIndex(), timestamp, event.getId());
                    // Removing rather than reading means only the first exit after an entered
                    // event records its lock count; later exits by the thread on that object find
                    // no key.
                    EnteredKey key = thread2EnteredKey.remove(new SynchronizationEventKey(threadIndex, objectId));
                    if(key != null) {
                        blockingThreadCache.entered2LockCount.put(key, event.getLockCount());
                    }
                } else if(currentPacket instanceof SyncEnterEvent) {
                    SyncEnterEvent event = (SyncEnterEvent)currentPacket;
                    // Only checked with assertions enabled: a thread must not issue a second enter
                    // before its entered event clears the slot.
                    assert (blockedThread2ObjectId[event.getThreadIndex()] == -1);
                    blockedThread2ObjectId[event.getThreadIndex()] = event.getObjectId();
                } else if(currentPacket instanceof SyncEnteredEvent) {
                    SyncEnteredEvent event = (SyncEnteredEvent)currentPacket;
                    long objectId = blockedThread2ObjectId[event.getThreadIndex()];
                    // An entered event with no preceding enter (the slot is negative) creates no
                    // key, so that acquisition never gets an entry in `entered2LockCount`.
                    if(objectId >= 0) {
                        blockedThread2ObjectId[event.getThreadIndex()] = -1L;
                        thread2EnteredKey.put(new SynchronizationEventKey(event.getThreadIndex(), objectId), new EnteredKey(event, objectId));
                    }
                    
                }
            }
        } catch (IOException ex) {
            // The reader is closed before the exception is passed on, since the normal close
            // further down is skipped.
            reader.close();
            throw ex;
        }
        reader.close();
        // Must run before the cache is used. It orders each list for the binary search and
        // computes `writeWork`.
        blockingThreadCache.sort();
        return blockingThreadCache;
    }
    
    /**
     * Creates the object's list on first use and appends the exit unsorted; ordering is left to
     * `sort`.
     */
    private void add(long objectId, char threadIndex, long lockCount, int stackId, long timestamp, long id) {
        List<Value> list = obj2ExitEvents.get(objectId);
        if(list == null) {
            list = new ArrayList<Value>();
            obj2ExitEvents.put(objectId, list);
        }
        list.add(new Value(threadIndex, lockCount, stackId, timestamp, id));
    }
    
    private void sort() {
        // Reset because the work count is rebuilt from the current contents.
        writeWork = 0;
        java.util.Iterator<List<Value>> iter = obj2ExitEvents.values().iterator();
        while(iter.hasNext()) {
            List<Value> list = iter.next();
            Collections.sort(list);
            // Runs only with assertions enabled; each object's exits must have strictly increasing
            // lock counts.
            assert checkLockCountUniqueness(list);
            writeWork += list.size();
        }
        writeWork += entered2LockCount.size();
    }
    
    /**
     * Always returns true so it can sit inside an `assert`; the per-pair assertion inside does the
     * reporting.
     */
    private boolean checkLockCountUniqueness(List<Value> list) {
        for(int i = 1; i < list.size(); ++i) {
            assert list.get(i).lockCount > list.get(i - 1).lockCount;
        }
        return true;
    }
    
    /**
     * One monitor exit: thread, lock count, stack trace index, adjusted timestamp and event id.
     */
    private static final class Value implements Comparable<Value> {
        private final char threadIndex;
        private final long lockCount;
        private final int stackId;
        private final long timestamp;
        private final long id;
        
        /**
         * Probe used only as a binary-search key; since `compareTo` looks at lock count alone, the
         * zeroed other fields do not matter.
         */
        public Value(long lockCount) {
            this((char)0, lockCount, 0, 0, 0);
        }
        
        public Value(char threadIndex, long lockCount, int stackId, long timestamp, long id) {
            this.threadIndex = threadIndex;
            this.lockCount = lockCount;
            this.stackId = stackId;
            this.timestamp = timestamp;
            this.id = id;
        }
        
        /**
         * Field order and widths must match `write`: uint16, int64, int32, int64, int64.
         */
        public Value(ResourceReader reader) throws IOException {
            this.threadIndex = reader.readUint16();
            this.lockCount = reader.readInt64();
            this.stackId = reader.readInt32();
            this.timestamp = reader.readInt64();
            this.id = reader.readInt64();
        }

        /**
         * Orders by lock count only, so two exits with the same count compare equal. The
         * uniqueness assertion expects no such ties within one object's list.
         */
        public int compareTo(Value o) {
            return this.lockCount == o.lockCount ? 0 : (this.lockCount > o.lockCount ? 1 : -1);
        }
        
        public void write(ResourceWriter writer) throws IOException {
            writer.writeUint16(threadIndex);
            writer.writeInt64(lockCount);
            writer.writeInt32(stackId);
            writer.writeInt64(timestamp);
            writer.writeInt64(id);
        }
    }
    
    /**
     * Identifies one entered event by thread, raw timestamp and object; built both during `create`
     * and from the event passed to `iterator`, so both must produce equal keys.
     */
    private static final class EnteredKey {
        private final char threadIndex;
        private final long timestamp;
        private final long objectId;
        
        public EnteredKey(SyncEnteredEvent event, long objectId) {
            this(event.getThreadIndex(), event.getTimeStamp(), objectId);
        }
        
        public EnteredKey(char threadIndex, long timestamp, long objectId) {
            this.threadIndex = threadIndex;
            this.timestamp = timestamp;
            this.objectId = objectId;
        }
        
        public EnteredKey(ResourceReader reader) throws IOException {
            this.threadIndex = reader.readUint16();
            this.timestamp = reader.readInt64();
            this.objectId = reader.readInt64();
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + threadIndex;
            // Each long is folded to an int by XOR of its upper and lower 32 bits, matching the
            // fields compared in `equals`.
            result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
            result = prime * result + (int) (objectId ^ (objectId >>> 32));
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EnteredKey other = (EnteredKey) obj;
            if (threadIndex != other.threadIndex)
                return false;
            if (timestamp != other.timestamp)
                return false;
            if (objectId != other.objectId)
                return false;
            return true;
        }
        
        public void write(ResourceWriter writer) throws IOException {
            writer.writeUint16(threadIndex);
            writer.writeInt64(timestamp);
            writer.writeInt64(objectId);
        }
    }
    
    /**
     * Pairs a thread with an object while an entered event waits for that thread's exit.
     */
    private static final class SynchronizationEventKey {
        private final char threadIndex;
        private final long objectId;
        
        public SynchronizationEventKey(char threadIndex,  long objectId) {
            this.threadIndex = threadIndex;
            this.objectId = objectId;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + threadIndex;
            result = prime * result + (int) (objectId ^ (objectId >>> 32));
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SynchronizationEventKey other = (SynchronizationEventKey) obj;
            if (threadIndex != other.threadIndex)
                return false;
            if (objectId != other.objectId)
                return false;
            return true;
        }
    }
    
    /**
     * Returns a cursor over the object's exits starting near `lockCountBefore`. The cursor stops
     * before the first exit whose lock count reaches the limit. If the entered event has no
     * recorded exit, the limit is the lock count of the first exit whose timestamp exceeds the
     * event timestamp plus 50000000, or unlimited if none does. Example: event at 1000 gives a
     * cutoff of 50001000; the first listed exit past it, with count 12, makes 12 the limit.
     */
    public Iterator iterator(long objectId,
            long startBlockedTime,
            long endBlockedTime,
            char blockerThread,
            long lockCountBefore,
            SyncEnteredEvent exitEvent) {
        List<Value> list = obj2ExitEvents.get(objectId);
        if(list == null) list = Collections.emptyList();
        
        int initialIndex = findInitialIndex(list, lockCountBefore, blockerThread);
        
        long lockCountLimit;
        Long lockCountObj = entered2LockCount.get(new EnteredKey(exitEvent, objectId));
        
        if(lockCountObj == null) {
            lockCountLimit = Long.MAX_VALUE;
            long delta = 50000000;
            long limit = exitEvent.getTimeStamp() + delta;
            // For an empty list `initialIndex` is `Integer.MAX_VALUE`, so this loop does not run
            // and the limit stays unlimited.
            for(int i = initialIndex; i < list.size(); ++i) {
                if(list.get(i).timestamp > limit) {
                    lockCountLimit = list.get(i).lockCount;
                    break;
                }
            }
        } else {
            lockCountLimit = lockCountObj.longValue();
        }
        
        // Starts one before the first candidate so the first `next()` steps onto it. With
        // `Integer.MAX_VALUE` this is still at least the list size minus one, so `next()` returns
        // false at once.
        return new Iterator(list, lockCountLimit, startBlockedTime, endBlockedTime, initialIndex - 1);
    }

    /**
     * Returns the index of the exit whose lock count equals `lockCountBefore`, or else the first
     * one above it. Example: counts [3, 5, 8] and `lockCountBefore` 6 give `binarySearch` -3, so
     * index 2. A value of 9 gives -4, so index 3 equals the size and is returned as is, leaving
     * the cursor empty.
     */
    private int findInitialIndex(List<Value> list, long lockCountBefore,
            char blockerThread) {
        if(list.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        int index = Collections.binarySearch(list, new Value(lockCountBefore));
        if(index < 0) {
            index = -index - 1;
            if(index >= list.size()) return index;
            
            assert list.get(index).lockCount > lockCountBefore;
        }

        // A blocker thread of 0 disables the adjustment. Otherwise, if the found exit belongs to
        // another thread but the one just before it belongs to the blocker, the walk starts one
        // earlier at the blocker's exit.
        if(blockerThread != 0 && list.get(index).threadIndex != blockerThread && index > 0
                && list.get(index - 1).threadIndex == blockerThread) {
            --index;
        }
        return index;
    }

    public ResourceName[] getDependents() {
        // Reports no dependent resources by returning null.
        return null;
    }

    public boolean isModifiable() {
        return false;
    }
    
    public long calculateWriteWork() {
        // Value computed by `sort` or read from the stream; not recalculated here.
        return writeWork;
    }
    
    /**
     * Emits version, work count, then each object id with its values, then entered entries, in the
     * order the reading constructor expects. Each value and each entry is one progress step.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        
        writer.writeInt64(writeWork);
        reporter.setWork(I18n.___2("Writing the blocking threads information .... (<%> %)"), writeWork);
        writer.writeInt32(obj2ExitEvents.size());
        for(Map.Entry<Long, List<Value>> entry : obj2ExitEvents.entrySet()) {
            writer.writeInt64(entry.getKey());
            List<Value> values = entry.getValue();
            writer.writeInt32(values.size());
            for(Value value : values) {
                reporter.reportNextOrThrow();
                value.write(writer);
            }
        }
        
        writer.writeInt32(entered2LockCount.size());
        for(Map.Entry<EnteredKey, Long> entry : entered2LockCount.entrySet()) {
            reporter.reportNextOrThrow();
            entry.getKey().write(writer);
            writer.writeInt64(entry.getValue());
        }
    }
    
    /**
     * Forward-only cursor over one object's exits. `next()` must return true before the getters
     * are used; after it returns false the index is parked at the list size and the getters throw.
     */
    public final class Iterator implements BlockingThreadCacheIterator {
        private final List<Value> list;

        private final long lockCountLimit;
        
        private final long endBlockedTime;
        
        private final int initialIndex;
        private int index;
        /**
         * Start of the current entry's interval: the blocked start at first, then raised to each
         * earlier exit's timestamp as the cursor moves on.
         */
        private long startTimestamp;
        
        private Iterator(List<Value> list, long lockCountLimit,
                long startBlockedTime, long endBlockedTime, int initialIndex) {
            this.list = list;
            this.lockCountLimit = lockCountLimit;
            this.endBlockedTime = endBlockedTime; 
            this.initialIndex = initialIndex;
            this.index = initialIndex;
            this.startTimestamp = startBlockedTime;
        }
        
        public boolean next() {
            // Already on the last element or parked: nothing follows, so the cursor parks at the
            // list size.
            if(index >= list.size() - 1) {
                index = list.size();
                return false;
            }
            // On the first step the start stays at the blocked start. On later steps the exit just
            // left marks where the next interval begins.
            if(index != initialIndex) {
                assert index >= 0 && index < list.size();
                startTimestamp = Math.max(startTimestamp, list.get(index).timestamp);
            }
            ++index;
            
            assert list.get(index) != null;
            
            // Reaching the limit ends the walk, so exits at or above the limit are never returned.
            if(list.get(index).lockCount >= lockCountLimit) {
                index = list.size();
                return false;
            }
            
            return true;
        }
        
        public char getThread() {
            checkValidity();
            return list.get(index).threadIndex;
        }
        
        /**
         * Time from the interval start to this exit, capped by the blocked end; the last entry
         * runs to the blocked end. The result is clamped at 0. Example: blocked 100 to 300,
         * previous exit at 150, this exit at 220 gives 220 - 150 = 70.
         */
        public long getBlockedTime() {
            checkValidity();
            long end;
            if(isLastBlockingThread()) {
                end = endBlockedTime;
            } else {
                end = Math.min(endBlockedTime, list.get(index).timestamp);
            }
            return Math.max(0, end - startTimestamp);
        }
        
        public int getStackTraceIndex() {
            checkValidity();
            return list.get(index).stackId;
        }

        public long getId() {
            checkValidity();
            return list.get(index).id;
        }

        private void checkValidity() {
            // Only the upper bound is checked; it catches use after `next()` has returned false.
            if(index >= list.size()) {
                throw new NoSuchElementException("Index " + index + " is too big for list (size " + list.size() + ").");
            }
        }
        
        private boolean isLastBlockingThread() {
            checkValidity();
            // An entry is last if no exit follows it or the next one would already be cut off by
            // the lock-count limit.
            return (index + 1 == list.size() || list.get(index + 1).lockCount >= lockCountLimit);
        }
    }
    
}
