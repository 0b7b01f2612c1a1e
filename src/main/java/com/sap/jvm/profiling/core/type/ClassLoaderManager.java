package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the class loader information discovered in a dump file.
 *
 */
public interface ClassLoaderManager {
    /**
     * Returns the class loader object for the class loader with the given index.
     *
     * @param idx
     *            the index of the class loader object to return
     * @return the class loader object for the class loader with the given index
     */
    public abstract ClassLoaderObject getClassLoaderObject(final int idx);

    /**
     * Returns the no class loader object, i.e., the class loader for contexts without a defined class loader like runtime method calls.
     *
     * @return the no class loader object
     */
    public abstract ClassLoaderObject getNoClassLoaderObject();

    /**
     * Returns the inlined away class loader object.
     *
     * @return the inlined away class loader object
     */
    public abstract ClassLoaderObject getInlinedAwayClassLoaderObject();

    /**
     * Returns the number of class loader objects tracked for the dump.
     *
     * @return the number of class loader objects tracked for the dump
     */
    public abstract int getNrOfClassLoaders();
}
