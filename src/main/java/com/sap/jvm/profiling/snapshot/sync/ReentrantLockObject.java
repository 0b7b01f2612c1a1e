package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.util.Comparator;

/**
 * An opaque object that has an ID. As the snapshot has no knowledge about the actual object, we can only hold on to its ID.
 * The object identifies a reentrant lock.
 */
public final class ReentrantLockObject implements Comparable<ReentrantLockObject> {

    // opaque object ID
    private final long                                    objectId;

    /**
     * ==================================
     * COMPARATORS
     * ================================
     */
    private static final Comparator<ReentrantLockObject>  comparator = new Comparator<ReentrantLockObject>() {

                                                                         public int compare(ReentrantLockObject o1,
                                                                                            ReentrantLockObject o2) {
                                                                             // Delegates to compareTo, so sorting with this
                                                                             // comparator matches the natural order and stays
                                                                             // consistent with equals.
                                                                             return o1.compareTo(o2);
                                                                         }
                                                                     };

    public ReentrantLockObject(long objectId) {
        this.objectId = objectId;
    }

    /**
     * @return the opaque ID of this object
     */
    public long getObjectId() {
        return this.objectId;
    }

    @Override
    public String toString() {
        return "reentrant lock with id " + this.objectId;
    }

    /**
     * Write this object
     *
     * @param resourceWriter
     */
    public void write(ResourceWriter resourceWriter) throws IOException {
        // Writes exactly one 64-bit value; read must consume the same, or every later field in the
        // resource shifts.
        resourceWriter.writeInt64(this.objectId);
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, e.g. ID 0x100000001 hashes to 1 ^ 1 = 0; equal
        // IDs give equal hashes.
        return (int) (this.objectId ^ (this.objectId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReentrantLockObject) {
            return this.objectId == ((ReentrantLockObject) obj).objectId;
        } else {
            return false;
        }
    }

    /**
     * Reads a new reentrant lock object from the resource.
     *
     * @param reader the reader from which the reentrant lock object is read
     * @return the read reentrant lock object, guaranteed to be not <code>null</code>
     */
    public static ReentrantLockObject read(ResourceReader reader) throws EOFException {
        // If the input is cut short, the EOFException propagates and no object is built.
        long objectId = reader.readInt64();
        return new ReentrantLockObject(objectId);
    }

    public int compareTo(ReentrantLockObject o) {
        // Compares instead of subtracting, because the difference of two distant longs can
        // overflow and flip the sign.
        return this.objectId < o.objectId ? -1 : this.objectId == o.objectId ? 0 : 1;
    }

    /**
     * @return a comparator that orders the reentrant lock objects by their ID
     */
    public static Comparator<ReentrantLockObject> getComparator() {
        return comparator;
    }

}
