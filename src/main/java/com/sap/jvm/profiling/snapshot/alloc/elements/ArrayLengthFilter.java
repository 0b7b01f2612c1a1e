package com.sap.jvm.profiling.snapshot.alloc.elements;

/**
 * A filter that selects array lengths 
 */
public interface ArrayLengthFilter{
    
    /**
     * Returns true when arrays of this length are to be counted.
     */
    boolean include(int length);
}
