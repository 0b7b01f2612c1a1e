package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the method objects stored in a dump.
 *
 */
public interface MethodObjectManager {
    /**
     * Gets the MethodObject with the given index.
     *
     * @param index
     *            the requested method's index
     * @return the requested method's method object
     */
    public abstract MethodObject getMethodObject(final int index);

    /**
     * Returns the "no method" method object.
     *
     * @return the "no method" method object
     */
    public abstract MethodObject getNoMethodObject();

    /**
     * Returns the inlined away method object.
     *
     * @return the inlined away method object
     */
    public abstract MethodObject getInlinedAwayMethodObject();

    /**
     * Returns the number of method objects tracked in the dump.
     *
     * @return the number of method objects tracked in the dump
     */
    public abstract int getNrOfMethods();
}
