/*
 * Base for resource name elements that select threads by name. Both constructors finish by feeding
 * the names into a new ThreadFilter, so the filter always reflects the array. The serialized form
 * is the superclass data, a version, a count and each name, and the reader constructor reads the
 * names back as interned UTF strings in that order. Equality and hashing rest on the superclass
 * data, the concrete class and the filter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Arrays;

abstract public class AbstractFilterByThreadName extends GenericResourceNameElement{
  
  private static final int VERSION = 0;
  
  private final UTF8String[] names;
  
  private final ThreadFilter filter;
  
  public AbstractFilterByThreadName(UTF8String[] names){
    this.names = names;
    this.filter  = new ThreadFilter();
    this.filter.filterNames(names);
  }
  
  public AbstractFilterByThreadName (ResourceReader reader) throws IOException {
    super(reader);
    reader.readVersion(VERSION,VERSION);
    // The count written by write comes before the names and sizes this array.
    names = new UTF8String[reader.readInt32()];
    for (int i=0;i<names.length;i++){
      names[i] = reader.readInternedUTF();
    }
    filter  = new ThreadFilter();
    filter.filterNames(names);
  }
  
  
  public UTF8String[] getNames(){
    return names;
  }
  
  public ThreadFilter getFilter(){
    return filter;
  }
  
  
  @Override
  public boolean equals(Object obj) {
    // Requires the exact same subclass, so equal name filters in different subclasses stay
    // unequal.
    if (super.equals(obj) && obj instanceof AbstractFilterByThreadName && this.getClass() == obj.getClass()){
      AbstractFilterByThreadName other = (AbstractFilterByThreadName) obj;
      return other.filter.equals(this.filter);
    }
    else{
      return false;
    }
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ this.getClass().hashCode() ^ filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by thread names: " + Arrays.toString(names);
  }
  
  @Override
  public void write(ResourceWriter writer) throws IOException{
    super.write(writer);
    writer.writeVersion(VERSION);
    writer.writeInt32(names.length);
    for (UTF8String name : names){
      writer.writeUTF(name);
    }
  }

}
