/*
 * Stateless request for the called method statistic arranged as a package tree in the allocation
 * trace. With no fields to hold, it compares by class, hashes its fixed description and serializes
 * to an empty payload, so write and the reader constructor do nothing with the stream.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the tree group statistic by the called method's package.
 */
public final class CreateCalledMethodStatisticByPackageTree implements
    ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called method statistic by package tree for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledMethodStatisticByPackageTree() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledMethodStatisticByPackageTree(final ResourceReader reader) throws IOException {
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Any instance of this class matches; null does not.
        return obj instanceof CreateCalledMethodStatisticByPackageTree;
    }
    
    @Override
    public int hashCode() {
        // Consistent with equals because the hashed text is a constant.
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called method statistic by package tree for the allocation trace";
    }
    
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
