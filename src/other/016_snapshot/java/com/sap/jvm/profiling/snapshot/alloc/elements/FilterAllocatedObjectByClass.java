/*
 * Restricts allocation statistics to objects of a chosen set of classes by keeping the class array
 * together with a ClassFilter built from it. Both the direct and the reader constructors build
 * that filter through ClassFilter.createForClasses under the fixed name '<selected classes>'. Only
 * the class array is serialized, and on reading the filter is rebuilt using the reader's session.
 * Equality and hashing go through the filter, not the class array.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.util.ArrayReadStoreUtlis;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;

import java.io.IOException;

public final class FilterAllocatedObjectByClass implements ResourceNameElement{
    
    private static final String TAG = "filter allocated object by class for the allocation trace";
    private static final int VERSION = 0;
    private final ClassObject[] classes;
    private final ClassFilter filter;
    
    public FilterAllocatedObjectByClass(){
        // Default form with no session and no classes, still routed through createForClasses.
        this(null, new ClassObject[0]);
    }
    
    public FilterAllocatedObjectByClass(ProfilingSession session, ClassObject[] classes){
        this.classes = classes;
        this.filter = ClassFilter.createForClasses(session, "<selected classes>", classes);
    }
    
    public FilterAllocatedObjectByClass(ResourceReader reader) throws IOException{
        reader.readVersion(VERSION, VERSION);
        this.classes = ArrayReadStoreUtlis.readClasses(reader);
        
        // The filter is rebuilt from the classes just read, because write stores only the classes
        // and not the filter.
        this.filter = ClassFilter.createForClasses(reader.getSession(), "<selected classes>", classes);
    }
    
    public ClassFilter getFilter(){
        return filter;
    }
    
    public ClassObject[] getClasses(){
        // Returns the stored array itself, not a copy.
        return classes;
    }
    
    public boolean equals(Object obj){
        if(obj instanceof FilterAllocatedObjectByClass){
            FilterAllocatedObjectByClass other = (FilterAllocatedObjectByClass)obj;
            return filter.equals(other.filter);
        }
        return false;
    }
    
    public int hashCode(){
        // Mixes a fixed constant into the filter's hash; it stays consistent with equals because
        // both depend only on the filter.
        return 0x2876837 ^ filter.hashCode();
    }
    
    public String toString(){
        return "a class filter for allocated objects for the allocation trace: " + filter.asString();
    }
        
    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        ArrayReadStoreUtlis.writeClasses(writer, classes);
    }
    
    public String getTag() {
        return TAG;
    }

}
