/*
 * Stateless resource name element that requests the called detailed file statistic provider for
 * the I/O trace. Every instance equals every other and shares one hash, taken from the fixed
 * toString text. write stores nothing and the reader constructor reads nothing, so a round trip
 * through the reader consumes no data.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledDetailedFileStatisticProvider implements ResourceNameElement {
    
    private static final String TAG = "create called detailed file statistic provider for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledDetailedFileStatisticProvider() {
        
    }
    
    public CreateCalledDetailedFileStatisticProvider(ResourceReader reader) throws IOException {
        
    }

    public boolean equals(Object obj) {
        return (obj instanceof CreateCalledDetailedFileStatisticProvider);
    }
    
    public int hashCode() {
        return toString().hashCode();
    }
    
    public String toString() {
        return "called detailed file statistic provider for the I/O trace";
    }
    
    public void write(ResourceWriter writer) throws IOException {
        
    }
    
}
