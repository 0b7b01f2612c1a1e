package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the class objects stored in a dump.
 *
 */
public interface ClassObjectManager {
    /**
     * Gets the class object for the class with the given index.
     *
     * @param classIndex
     *            the index of the class to return
     * @return The class object for the class with the given index
     */
    public abstract ClassObject getClassObject(final int classIndex);

    /**
     * Returns the "no class" class object.
     *
     * @return the "no class" class object
     */
    public abstract ClassObject getNoClassObject();

    /**
     * Returns the inlined away class object.
     *
     * @return the inlined away class object
     */
    public abstract ClassObject getInlinedAwayClassObject();

    /**
     * Returns the number of classes tracked in the dump.
     *
     * @return the number of classes tracked in the dump
     */
    public abstract int getNrOfClasses();
}
