/*
 * Requests the allocation trace statistic for called methods grouped by class loader. The element
 * carries no parameters, so equality rests on class alone and hashing on the unchanging toString
 * text. Reading and writing transfer zero bytes.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Request the group statistic by the called method's class loader.
 */
public final class CreateCalledMethodStatisticByClassLoader implements ResourceNameElement {
    
    /** 
     * tag for this class
     */
    private final static String TAG = "create called method statistic by class loader for the allocation trace";

    public String getTag() {
        return TAG;
    }
    
    /**
     * Constructor.
     */
    public CreateCalledMethodStatisticByClassLoader() {
        super();
    }

    /**
     * @param reader resource reader
     * @throws IOException exception
     */
    public CreateCalledMethodStatisticByClassLoader(final ResourceReader reader) throws IOException {
        // The reader argument is unused because the element has no encoded fields, so keep this
        // aligned with write.
        super();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CreateCalledMethodStatisticByClassLoader;
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "called method statistic by class loader for the allocation trace";
    }
    
    /**
     * Writes nothing, so a round trip through a writer and the reader constructor yields an equal
     * instance.
     */
    public void write(final ResourceWriter writer) throws IOException {
        // nothing to do
    }

}
