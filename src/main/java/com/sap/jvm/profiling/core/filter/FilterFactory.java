package com.sap.jvm.profiling.core.filter;

import com.sap.jvm.profiling.method.response.MethodParameterSpec;

import java.util.List;

/**
 * Common interface for filter factories.
 *
 */
public interface FilterFactory {
    /**
     * Creates filters for the given specifications.
     *
     * @param specs
     *            the specification objects describing the filters
     * @return an array of filters for the given specifications
     */
    public abstract MethodParameterFilter[] createMethodParameterFilter(final List<MethodParameterSpec> specs);
}
