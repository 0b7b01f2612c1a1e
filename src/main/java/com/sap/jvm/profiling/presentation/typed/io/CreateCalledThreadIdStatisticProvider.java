/*
 * Stateless resource name element that requests the called thread id statistic provider for the
 * I/O trace. Every instance is equal to every other and shares the hash of the fixed toString
 * text. write stores nothing and the reader constructor reads nothing, so the element adds no
 * bytes to a stream.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledThreadIdStatisticProvider implements ResourceNameElement {
    
    private static final String TAG = "create called thread id statistic provider for the io trace";

    public String getTag() {
        return TAG;
    }

    public CreateCalledThreadIdStatisticProvider() {
        
    }
    
    public CreateCalledThreadIdStatisticProvider(ResourceReader reader) throws IOException {
        
    }

    public boolean equals(Object obj) {
        return (obj instanceof CreateCalledThreadIdStatisticProvider);
    }

    public int hashCode() {
        return toString().hashCode();
    }
    
    public String toString() {
        return "called thread id statistic provider for the I/O trace";
    }
    
    public void write(ResourceWriter writer) throws IOException {
        
    }
    
}
