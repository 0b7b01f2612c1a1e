/*
 * Stateless resource name element that requests the called method statistic grouped by class
 * loader for the I/O trace. Equality depends only on the class, and the hash comes from the
 * unchanging toString text, so all instances act as one key. Writing and reading move no data
 * through the stream.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledMethodStatisticByClassLoaderProvider implements ResourceNameElement {
    
    private static final String TAG = "create called method statistic by class loader provider for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledMethodStatisticByClassLoaderProvider() {
        
    }
    
    public CreateCalledMethodStatisticByClassLoaderProvider(ResourceReader reader) throws IOException {
        
    }

    public boolean equals(Object obj) {
        return (obj instanceof CreateCalledMethodStatisticByClassLoaderProvider);
    }
    
    public int hashCode() {
        return toString().hashCode();
    }
    
    public String toString() {
        return "called method statistic by class loader provider for the I/O trace";
    }
    
    public void write(ResourceWriter writer) throws IOException {
        
    }
    
}
