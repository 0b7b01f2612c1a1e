/*
 * Pairs a 64-bit id with an index and serializes them as two int64 values, id first. Equality,
 * hashing and ordering all use the id only. The natural order therefore agrees with equals, and
 * sets, maps and sorts ignore the index.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Comparator;

public final class SynchronizationEventId implements Comparable<SynchronizationEventId> {
    private final long id;
    private final long index;
    /**
     * A single shared comparator with no state that defers to compareTo and is handed out by
     * getComparator.
     */
    private static final java.util.Comparator<SynchronizationEventId> comparator = new Comparator<SynchronizationEventId>() {
        public int compare(SynchronizationEventId o1, SynchronizationEventId o2) {
            return o1.compareTo(o2);
        }        
    };

    public SynchronizationEventId(long id, long index) {
        this.id = id;
        this.index = index;
    }

    public SynchronizationEventId(ResourceReader reader) throws IOException {
        this.id = reader.readInt64();
        this.index = reader.readInt64();
    }

    public long getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    @Override
    public int hashCode() {
        // Folds the high half of the id into the low half, matching equals, which also looks only
        // at the id.
        return (int) (id >> 32 ^ id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SynchronizationEventId) {
            SynchronizationEventId other = (SynchronizationEventId) obj;
            return this.id == other.id;
        }
        return false;
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(this.id);
        writer.writeInt64(this.index);
    }

    public int compareTo(SynchronizationEventId o) {
        // Compares explicitly instead of subtracting, because the difference of two longs can
        // overflow and flip the sign.
        return this.id < o.id ? -1 : (this.id > o.id ? 1 : 0);
    }
    
    public static java.util.Comparator<SynchronizationEventId> getComparator() {
        return comparator;
    }
}
