package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

/**
 * The array length filter can be used to filter array allocation in different ways.
 */
public interface ArrayLengthFilter {
    
    /**
     * Determines whether the allocation for an array of the given length is considered or not.
     * 
     * @param length
     *            The size of the array's length.
     * @return True if the allocation is included, false if the array should be filtered.
     */
    boolean include(final int length);
    
}
