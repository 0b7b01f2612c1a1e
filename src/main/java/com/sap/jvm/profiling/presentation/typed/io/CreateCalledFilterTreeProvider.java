/*
 * Resource name element that requests the called filter tree provider for the I/O trace, holding
 * method filters through ElementWithMethodFilters. Storage is entirely the filter data: write
 * delegates to writeFilters and the reader constructor to the superclass.
 */
package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateCalledFilterTreeProvider extends ElementWithMethodFilters implements ResourceNameElement {
    
    private static final String TAG = "create called filter tree provider for the io trace";

    public String getTag() {
        return TAG;
    }
    
    public CreateCalledFilterTreeProvider(MethodFilter[] filters) {
        super(filters);
    }

    public CreateCalledFilterTreeProvider(ResourceReader reader) throws IOException {
        super(reader);
    }

    public boolean equals(Object obj) {
        // The class check comes first, so a statistic provider with identical filters does not
        // compare equal.
        if (obj instanceof CreateCalledFilterTreeProvider) {
            return super.equals(obj);
        }
        return false;
    }
    
    public int hashCode() {
        // Mixing in this class-specific constant separates these hashes from those of
        // CreateCalledFilterStatisticProvider for the same filters.
        return 0x876233 ^ super.hashCode();
    }
    
    public String toString() {
        return "the called filter tree provider for the I/O trace containing the following " 
            + getFilters().length 
            + " filters: " + getFiltersAsString(true);
    }
    
    public void write(ResourceWriter writer) throws IOException {
        writeFilters(writer);
    }
    
}
