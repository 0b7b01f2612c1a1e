package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.util.Comparator;

/**
 * Gives information about the acquired and the needed reentrant locks.
 *
 */
public final class ReentrantLockObject implements Comparable<ReentrantLockObject> {
    /** The id of the reentrant lock. */
    private final long objectId;

    /**
     * Creates a new ReentrantLockObject with the given id of the reentrant lock.
     *
     * @param objectId the id of the reentrant lock
     */
    public ReentrantLockObject(final long objectId) {
        this.objectId = objectId;
    }

    /**
     * @return the id of the reentrant lock
     */
    public long getObjectId() {
        return objectId;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "reentrant lock with id " + objectId;
    }

    /**
     * Writes the ReentrantLockObject to the given ResourceWriter.
     *
     * @param writer the resource writer
     * @throws java.io.IOException if any IO error occurs while writing the ReentrantLockObject
     */
    public void write(final ResourceWriter writer) throws IOException {
        writer.writeInt64(objectId);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 by XOR, which matches Long.hashCode.
        // For example, id 0x1_0000_0002 gives 3. Equal ids always give equal hashes, as equals
        // requires.
        return (int) (objectId ^ (objectId >>> 32));
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof ReentrantLockObject) {
            // Equality depends only on the id. Null or any other type yields false through
            // instanceof.
            return objectId == ((ReentrantLockObject) obj).objectId;
        } else {
            return false;
        }
    }

    /**
     * Reads the ReentrantLockObject from the given ResourceReader.
     *
     * @param reader the resource reader
     * @return the ReentrantLockObject that has been read
     * @throws java.io.EOFException if the end of the stream has been reached while reading the ReentrantLockObject
     */
    public static ReentrantLockObject read(final ResourceReader reader) throws EOFException {
        // Reads exactly the single 64-bit id that write emits, with no version marker, so both
        // methods must change together.
        long objectId = reader.readInt64();
        return new ReentrantLockObject(objectId);
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final ReentrantLockObject o) {
        // Compares explicitly rather than subtracting the ids, because subtraction could overflow:
        // Long.MIN_VALUE minus 1 wraps to a positive value. The ordering agrees with equals.
        return objectId < o.objectId ? -1 : (objectId == o.objectId ? 0 : 1);
    }

    /** The comparator for this class. */
    private static final Comparator<ReentrantLockObject> comparator = new Comparator<ReentrantLockObject>() {
        @Override
        public int compare(final ReentrantLockObject o1, final ReentrantLockObject o2) {
            // Delegates so the shared comparator always orders exactly like compareTo.
            return o1.compareTo(o2);
        }
    };

    /**
     * Returns the comparator for this class.
     *
     * @return the comparator
     */
    public static Comparator<ReentrantLockObject> getComparator() {
        return comparator;
    }
}
