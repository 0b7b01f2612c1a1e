package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.EOFException;
import java.io.IOException;
import java.util.Comparator;

/**
 * A class to store information about monitor objects.
 */
public final class MonitorObject implements Comparable<MonitorObject> {
    private final long objectId;
    private final ClassObject clazz;
    /**
     * Holds the class index (getIndex), not the class id. It is 0 when built without a class.
     * equals, hashCode and compareTo never look at it, so two monitors that differ only in clazzId
     * are equal.
     */
    private final long clazzId;
    /**
     * Shared stateless instance that delegates to compareTo, so sorting with it matches the
     * natural order.
     */
    private static final Comparator<MonitorObject> comparator = new Comparator<MonitorObject>() {
        @Override
        public int compare(final MonitorObject o1, final MonitorObject o2) {
            return o1.compareTo(o2);
        }
    };

    /**
     * Creates a new monitor object.
     *
     * @param objectId the ID of the object
     * @param clazz the class of the object (null if not available)
     */
    public MonitorObject(final long objectId, final ClassObject clazz) {
        this.objectId = objectId;
        this.clazz = clazz;
        if (clazz != null) {
            clazzId = clazz.getIndex();
        } else {
            clazzId = 0L;
        }
    }

    /**
     * Creates a new monitor object.
     *
     * @param objectId the ID of the object
     * @param clazzId the ID of the class
     */
    public MonitorObject(final long objectId, final long clazzId) {
        this.objectId = objectId;
        // With no class object, write() emits a null class and equals/compareTo treat this monitor
        // as classless whatever clazzId holds.
        this.clazz = null;
        this.clazzId = clazzId;
    }

    /**
     * @return the object ID
     */
    public long getObjectId() {
        return objectId;
    }

    /**
     * @return the class object
     */
    public ClassObject getClassObject() {
        return clazz;
    }

    /**
     * @return the clazzId
     */
    public long getClazzId() {
        return clazzId;
    }

    @Override
    public String toString() {
        return "object monitor with id " + objectId + " of type " + clazz;
    }

    /**
     * Writes the monitor object to a ResourceWriter.
     *
     * @param writer ResourceWriter to write the data to
     * @throws IOException If an error occurs
     */
    public void write(final ResourceWriter writer) throws IOException {
        writer.writeInt64(objectId);
        // Field order must mirror read(): objectId first, then the class. clazzId is not written;
        // after read() it is derived again from the class index.
        writer.writeClassObject(clazz);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields as equals (clazz and objectId) so equal monitors share a hash code.
        result = prime * result + ((clazz == null) ? 0 : clazz.hashCode());
        // Folds the high 32 bits into the low ones, so ids differing only above bit 31 still hash
        // apart.
        result = prime * result + (int) (objectId ^ (objectId >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MonitorObject) {
            final MonitorObject other = (MonitorObject) obj;
            if (clazz == null) {
                if (other.clazz != null) {
                    return false;
                }
            } else if (!clazz.equals(other.clazz)) {
                return false;
            }
            if (objectId != other.objectId) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Initialize MonitorObject from ResourceReader.
     *
     * @param reader ResourceReader to read the initialization data from.
     * @return MonitorObject that has been just initialized.
     * @throws EOFException If an error happens while reading the file.
     */
    public static MonitorObject read(final ResourceReader reader) throws EOFException
    {
        final long objectId = reader.readInt64();
        final ClassObject clazz = reader.readClassObject();
        return new MonitorObject(objectId,clazz);
    }

    @Override
    public int compareTo(final MonitorObject o) {
        // Orders by objectId first, then by class index, with a missing class sorting first. For
        // example, (5, null) < (5, class index 2) < (6, null).
        if (objectId < o.objectId) {
            return -1;
        } else if (objectId > o.objectId) {
            return 1;
        } else {
            if (clazz == null) {
                if (o.clazz == null) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (o.clazz == null) {
                return 1;
            }

            final int i1 = clazz.getIndex();
            final int i2 = o.clazz.getIndex();
            // Explicit comparisons avoid the int overflow that i1 - i2 could produce.
            return i1 < i2 ? -1 : (i1 > i2 ? 1 : 0);
        }
    }

    /**
     * @return comparator for MonitorObjects
     */
    public static Comparator<MonitorObject> getComparator() {
        return comparator;
    }
}
