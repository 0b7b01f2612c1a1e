/*
 * Parameterless request for the allocation trace statistic of called methods grouped by package
 * name. All instances are equal and hash alike through the constant toString text, and neither
 * write nor the reader constructor touches the stream.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the called method's package.
 */
public final class CreateCalledMethodStatisticByPackage implements
    ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called method statistic by package for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledMethodStatisticByPackage() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledMethodStatisticByPackage(final ResourceReader reader) throws IOException {
        // No bytes are consumed here, mirroring write; a field added later must be written and
        // read in the same order.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCalledMethodStatisticByPackage;
    }
    
    @Override
    public int hashCode() {
        // Computed from fixed text on each call, so it never varies between instances.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called method statistic by package name for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
