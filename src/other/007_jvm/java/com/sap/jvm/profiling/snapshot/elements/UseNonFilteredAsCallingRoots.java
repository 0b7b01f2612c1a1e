/*
 * Wraps one method filter as an element that yields a calling non-filtered root finder. The filter
 * is stored as a one-element array in ElementWithMethodFilters, which also reads and writes it.
 * This class appends its own version field after the filters, so both reading and writing must
 * handle the filters first and the version second.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingNonFilteredRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

public class UseNonFilteredAsCallingRoots extends ElementWithMethodFilters implements
        CallingRootFinderElement {
    
    /**
     * Main constructor
     */
    public UseNonFilteredAsCallingRoots(MethodFilter filter) {
        // The finder later uses index 0 of this array, so the main constructor stores exactly one
        // filter.
        super(new MethodFilter[] {filter});
    }

    /**
     * Reader constructor
     */
    public UseNonFilteredAsCallingRoots(ResourceReader reader)
        throws IOException {
        super(reader);
        reader.readVersion(VERSION, VERSION);
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof UseNonFilteredAsCallingRoots) {
            return super.equals(obj);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Mixing in the tag hash separates this element's hash from that of other elements holding
        // the same filters.
        return TAG.hashCode() ^ super.hashCode();
    }

    public String toString() {
        return "non-filtered calling root finder using the filter "
               + getFiltersAsString(false);
    }

    public void write(ResourceWriter writer) throws IOException {
        writeFilters(writer);                   
        writer.writeVersion(VERSION);
    }

    public CallingRootFinder createRootFinder() {
        return new CallingNonFilteredRootFinder(getFilters()[0]);
    }

    private static final int VERSION = 0;

    private static final String TAG = "create calling non-filtered root finder";

    public String getTag() {
        return TAG;
    }
}
