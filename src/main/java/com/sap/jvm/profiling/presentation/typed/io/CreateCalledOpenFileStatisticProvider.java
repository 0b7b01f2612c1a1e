/*
 * Resource name element that requests the called open file statistic provider for the I/O trace,
 * identified by the resource name of an open-file filter. That name is the only state: write
 * stores it, the reader constructor reads it back, and equals and hashCode both depend on it.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledOpenFileStatisticProvider implements ResourceNameElement {
    
    private static final String TAG = "create called open file statistic provider for the io trace";

    public String getTag() {
        return TAG;
    }

    private final ResourceName openFileFilterName;
    
    public CreateCalledOpenFileStatisticProvider(ResourceName openFileFilterName) {
        this.openFileFilterName = openFileFilterName;
    }
    
    public CreateCalledOpenFileStatisticProvider(ResourceReader reader) throws IOException {
        this.openFileFilterName = reader.readResourceName();
    }
    
    public ResourceName getOpenFileFilterName() {
        return openFileFilterName;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CreateCalledOpenFileStatisticProvider)) {
            return false;
        }
        CreateCalledOpenFileStatisticProvider other = (CreateCalledOpenFileStatisticProvider) obj;
        // A null name makes equals, hashCode and write throw NullPointerException, since each of
        // them calls a method on it.
        return openFileFilterName.equals(other.openFileFilterName);
    }
    
    public int hashCode() {
        // Combines the fixed toString hash with the name's hash, so equal names always give equal
        // hashes, as equals requires.
        return 37 * toString().hashCode() + openFileFilterName.hashCode(); 
    }
    
    public String toString() {
        return "called open file statistic provider for the I/O trace";
    }
    
    public void write(ResourceWriter writer) throws IOException {
        openFileFilterName.write(writer);
    }
    
}
