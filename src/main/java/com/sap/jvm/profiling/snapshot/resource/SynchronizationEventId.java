/*
 * Immutable event key made of a 64-bit id and an index, serialized as two int64 values with id
 * first. Both the natural ordering and the shared comparator sort ascending by id.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Comparator;

/**
 * An event id consists of an identifier and an index to distinguish two events with the same id.
 * Equality, hashing and ordering only consider the identifier.
 */
public final class SynchronizationEventId implements Comparable<SynchronizationEventId> {
    private final long id;
    private final long index;
    
    public SynchronizationEventId(long id, long index) {
        this.id = id;
        this.index = index;
    }
    
    /**
     * Reads in the same order that write emits, so the two methods must change together.
     */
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
        // Folds the high 32 bits into the low ones before truncating, so ids that differ only
        // above bit 31 still hash apart; for example, id 1L<<32 hashes to 1 rather than 0.
        return (int)(id >> 32 ^ id);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SynchronizationEventId) {
            SynchronizationEventId other = (SynchronizationEventId) obj;
            return id == other.id;
        }
        return false;
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(id);
        writer.writeInt64(index);
    }

    @Override
    public int compareTo(SynchronizationEventId o) {
        // Explicit comparisons give -1, 0 or 1 without subtracting longs, which could overflow.
        return id < o.id ? -1 : (id > o.id ? 1 : 0);
    }
    
    /**
     * Delegates to compareTo, so ids that differ only by index compare as equal here as well.
     */
    private static final Comparator<SynchronizationEventId> comparator = new Comparator<SynchronizationEventId>() {

        @Override
        public int compare(SynchronizationEventId o1, SynchronizationEventId o2) {
            return o1.compareTo(o2);
        }
    };
    
    public static Comparator<SynchronizationEventId> getComparator() {
        return comparator;
    }
}
