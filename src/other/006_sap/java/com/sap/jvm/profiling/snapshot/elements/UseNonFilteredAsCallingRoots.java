package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingNonFilteredRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

/**Class used to create CallingRootFinderElements which create a CallingNonFilteredRootFinder using the given method filter.
 */
public class UseNonFilteredAsCallingRoots extends ElementWithMethodFilters implements CallingRootFinderElement {

    private static final String TAG = "create calling non-filtered root finder";
    private static final int VERSION = 0;
    
    /**Default creation element with a <code>null</code> filter.*/
    public UseNonFilteredAsCallingRoots() {
        // The array always has exactly one slot, even when the filter is null, because
        // createRootFinder reads index 0.
        super(new MethodFilter[] { null });
    }
    
    /**Creates a new instance of this class with the given method filter.
     * 
     * @param filter - the method filter to use, may be <code>null</code>
     */
    public UseNonFilteredAsCallingRoots(MethodFilter filter) {
        super(new MethodFilter[] { filter });
    }
    
    /**Creates a new instance of this class from the given resource reader.
     * 
     * @param reader - the reader used for creation
     * @throws IOException - if reading fails
     */
    public UseNonFilteredAsCallingRoots(ResourceReader reader) throws IOException {
        super(reader);
        // The version comes after the filters, matching write. Reading it first would misread the
        // stream.
        reader.readVersion(VERSION, VERSION);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UseNonFilteredAsCallingRoots) {
            return super.equals(obj);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return TAG.hashCode() ^ super.hashCode();
    }
    
    @Override
    public String toString() {
        return "non-filtered calling root finder using the filter " + getFiltersAsString(false);
    }
    
    public void write(ResourceWriter writer) throws IOException {
        writeFilters(writer);
        // Written after the filters, in the order the reader constructor expects.
        writer.writeVersion(VERSION);
    }

    public CallingRootFinder createRootFinder() {
        // Only the first filter is used, and it may be null.
        return new CallingNonFilteredRootFinder(getFilters()[0]);
    }

    public String getTag() {
        return TAG;
    }
}
