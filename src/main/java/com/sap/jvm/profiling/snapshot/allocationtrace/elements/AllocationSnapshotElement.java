package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;

import java.io.IOException;

/**
 * Snapshot element that is related to the allocation tracing feature.
 */
public final class AllocationSnapshotElement implements SnapshotElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "allocation snapshot element";

    public String getTag() {
        return TAG;
    }
    
    /** 
     * global id
     */
    private final int id;
    
    /**
     * Constructor.
     * 
     * @param id
     *            The snapshot specific id of this element.
     */
    public AllocationSnapshotElement(final int id) {
        super();
        this.id = id;
    }
    
    /**
     * @param reader
     *            resource reader.
     * @throws IOException
     *             exception.
     */
    public AllocationSnapshotElement(final ResourceReader reader) throws IOException {
        super();
        // The id is the whole serialized form of this element. It is read as one 32-bit int, to
        // mirror what write emits.
        this.id = reader.readInt32();
    }
    
    public int getId() {
        return this.id;
    }
    
    @Override
    public int hashCode() {
        // The id is used directly as the hash, which matches equals comparing nothing but the id.
        return this.id;
    }
    
    @Override
    public String toString() {
        return TAG;
    }
    
    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        // instanceof is already false for null. Two elements are equal exactly when their ids
        // match.
        if (obj != null && obj instanceof AllocationSnapshotElement) {
            equals = ((AllocationSnapshotElement) obj).id == this.id;
        }
        return equals;
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // Emits only the single int that the reader constructor consumes, so both must change
        // together.
        writer.writeInt32(this.id);
    }
    
}
