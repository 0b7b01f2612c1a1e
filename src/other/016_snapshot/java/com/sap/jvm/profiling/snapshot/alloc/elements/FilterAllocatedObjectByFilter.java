/*
 * Restricts allocated objects by an ordered array of ClassFilter objects, serialized as the
 * version, a count, then each filter's own written form. The reader constructor rebuilds the array
 * by calling the ClassFilter reader constructor once per entry, so filters come back in the order
 * they were written. Equality and hashing use Arrays.equals and Arrays.hashCode, so two instances
 * match only when they hold equal filters in the same order.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

public class FilterAllocatedObjectByFilter implements ResourceNameElement {
    
    private static final String TAG = "filter allocated object by filter for the allocation trace";
    private static final int VERSION = 0;
    private final ClassFilter[] filters;
    
    public FilterAllocatedObjectByFilter(){
        this(new ClassFilter[0]);
    }
    
    public FilterAllocatedObjectByFilter(ClassFilter[] filters){
        // Stores the caller's array as is; getFilters later returns this same array.
        this.filters = filters;
    }
    
    public FilterAllocatedObjectByFilter(ResourceReader reader) throws IOException{
        reader.readVersion(VERSION, VERSION);
        // The count is read before any filter, and a negative count throws
        // NegativeArraySizeException. The field is assigned only after every entry has been read.
        final int nrOfEntries = reader.readInt32();
        final ClassFilter[] readFilters = new ClassFilter[nrOfEntries];
        for(int i = 0; i < nrOfEntries; i++){
            readFilters[i] = new ClassFilter(reader);
        }
        this.filters = readFilters;
    }
    
    public boolean equals(Object obj){
        if(obj instanceof FilterAllocatedObjectByFilter){
            FilterAllocatedObjectByFilter other = (FilterAllocatedObjectByFilter)obj;
            return Arrays.equals(filters, other.filters);
        }
        return false;
    }
    
    public int hashCode(){
        return Arrays.hashCode(filters);
    }
    
    public String toString(){
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(bos);
        // The header line states the filter count, followed by one line per filter from its
        // toString. Example: two filters give a header ending in '2 filters:' and two more lines.
        ps.println("a class filter for allocated objects for the allocation trace using the following " + filters.length + " filters:");
        for(int i = 0; i < filters.length; i++){
            ps.println(filters[i].toString());
        }
        // Closing the stream flushes it into bos before the bytes become a String in the platform
        // default charset.
        ps.close();
        return new String(bos.toByteArray());
    }
        
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        // The count is written first so the reader constructor knows how many ClassFilter entries
        // to read back.
        writer.writeInt32(filters.length);
        for(int i = 0; i < filters.length; i++){
            filters[i].write(writer);
        }
    }

    public ClassFilter[] getFilters() {
        return filters;
    }
    
    public String getTag() {
        return TAG;
    }

}
