package com.sap.jvm.profiling.core.filter;

import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * The common interface for filter objects testing method location, method caller relationships.
 *
 */
public interface MethodParameterFilter {
    /**
     * Returns the filter name.
     *
     * @return the filter name
     */
    public abstract String getName();

    /**
     * Returns true if the given method matches this filter.
     *
     * @param ci
     *            the method to be tested
     * @return true if the given method matches this filter
     */
    public abstract boolean matches(final MethodObject ci);
}
