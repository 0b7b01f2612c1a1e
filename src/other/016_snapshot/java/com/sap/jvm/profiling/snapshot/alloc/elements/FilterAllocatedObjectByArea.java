package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.AllocationAreaFilter;

import java.io.IOException;

/**
 * A filter that is based on allocation areas.
 */
public class FilterAllocatedObjectByArea implements ResourceNameElement {
    
    private static final int VERSION = 0;
    private static final String TAG = "filter allocated object by allocation area for the allocation trace";
    
    private final AllocationAreaFilter filter;
    
    /**
     * Creates a default {@link FilterAllocatedObjectByArea} object
     * selecting heap and stack allocations
     */
    public FilterAllocatedObjectByArea(){
        this(new AllocationAreaFilter(true, true));
    }
    
    /**
     * Creates a {@link FilterAllocatedObjectByArea} object for a given {@link AllocationAreaFilter}
     * @param filter
     */
    public FilterAllocatedObjectByArea(AllocationAreaFilter filter){
        // Rejecting null here lets equals, hashCode, toString and write use the filter without
        // checks.
        if(filter == null){
            throw new NullPointerException("filter not specified");
        }
        this.filter = filter;
    }
    
    public FilterAllocatedObjectByArea(ResourceReader reader) throws IOException{
        // Only version 0 is accepted. The filter's own data follows the version.
        reader.readVersion(VERSION, VERSION);
        this.filter = new AllocationAreaFilter(reader);
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof FilterAllocatedObjectByArea){
            FilterAllocatedObjectByArea other = (FilterAllocatedObjectByArea)obj;
            // Equality and hashing depend only on the wrapped filter.
            return this.filter.equals(other.filter);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.filter.hashCode();
    }

    @Override
    public String toString() {
        return filter.toString();
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        this.filter.write(writer);
    }

    public AllocationAreaFilter getFilter() {
        return filter;
    }

    @Override
    public String getTag() {
        return TAG;
    }
    
    /**
     * 
     * @param name
     * @return <code>true</code> if the given resource name contains a {@link FilterAllocatedObjectByArea} 
     *         element and that element ensures that the heap allocations are selected
     */
    public static boolean isFilteredByHeapAllocations(ResourceName name){
        // A name without this element gives false, the same as a filter that excludes heap
        // allocations.
        final FilterAllocatedObjectByArea element = getElement(name);
        return element  != null && element.getFilter().matchesHeapAllocations();
    }
    
    /**
     * 
     * @param name
     * @return <code>true</code> if the given resource name contains a {@link FilterAllocatedObjectByArea} 
     *         element and that element ensures that the stack allocations are selected
     */
    public static boolean isFilteredByStackAllocations(ResourceName name){
        // A name without this element gives false, the same as a filter that excludes stack
        // allocations.
        final FilterAllocatedObjectByArea element = getElement(name);
        return element  != null && element.getFilter().matchesStackAllocations();
    }
    
    private static FilterAllocatedObjectByArea getElement(ResourceName name){
        // The cast relies on indexOf giving the position of an element of this class.
        final int index = name.indexOf(FilterAllocatedObjectByArea.class);
        // A negative index means the name holds no such element. The callers read null as false.
        if(index < 0){
            return null;
        }else {
            return (FilterAllocatedObjectByArea) name.getElements()[index];
        }
        
    }

}
