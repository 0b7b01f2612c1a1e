package com.sap.jvm.profiling.core.filter;

/**
 * Interface to store the filters to be stored in the dump file.
 *
 */
public interface MethodParameterFilterStore {
    /**
     * Adds a filter to the store.
     *
     * @param filter
     *            the filter to be added.
     */
    public abstract void addFilter(final MethodParameterFilter filter);

    /**
     * Adds multiple filters to the store.
     *
     * @param filter
     *            the filters to be added.
     */
    public abstract void addFilter(final MethodParameterFilter[] filter);
}
