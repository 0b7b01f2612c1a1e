package com.sap.jvm.profiling.core.type;

/**
 * Interface for array class objects.
 *
 */
public interface ArrayClassObject extends ClassObject {
    /**
     * Retrieves the base type of an array class.
     *
     * @return the base type of the array class
     */
    public abstract ClassObject getBaseClass();

    /**
     * Retrieves the byte size of instances for arrays of this class with the given array dimension.
     *
     * @param length
     *            the length of instances to be computed; only used for array classes, ignored for other classes
     * @return the byte size of instances for this class, or -1 if the byte size can not be computed
     */
    public abstract long getInstanceSize(final int length);
}
