/*
 * Base for resource name elements that select threads whose annotation under a given key matches
 * one of a list of values. Both constructors end by building a ThreadFilter from the key and the
 * values, so the filter always mirrors the stored fields. Serialization writes the superclass
 * data, a version, the key, the value count and each value, and the reader constructor consumes
 * them in that same order. Equality needs the same concrete class, equal superclass data and equal
 * filters.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Arrays;

abstract public class AbstractFilterByThreadAnnotation extends GenericResourceNameElement{

  
  private static final int VERSION = 0;
  
  private final String key;
  
  private final String[] annotations;
  
  private final ThreadFilter filter;
  
  public AbstractFilterByThreadAnnotation(String key, String[] annotations){
    this.key = key;
    this.annotations = annotations;
    this.filter  = new ThreadFilter();
    this.filter.filterAnnotation(key, annotations);
  }
  
  public AbstractFilterByThreadAnnotation(ResourceReader reader) throws IOException {
    super(reader);
    reader.readVersion(VERSION, VERSION);
    key = reader.readString();
    // The array is sized by the count that write stores before the strings.
    annotations = new String[reader.readInt32()];
    for (int i=0;i<annotations.length;i++){
      annotations[i] = reader.readString();
    }
    filter  = new ThreadFilter();
    filter.filterAnnotation(key, annotations);
  }

  
  public String getKey(){
    return key;
  }
  
  
  public String[] getAnnotations(){
    return annotations;
  }
  
  public ThreadFilter getFilter(){
    return filter;
  }
  
  
  @Override
  public boolean equals(Object obj) {
    // The getClass check keeps two different subclasses with identical filters unequal.
    if (super.equals(obj) && obj instanceof AbstractFilterByThreadAnnotation && this.getClass() == obj.getClass()){
      AbstractFilterByThreadAnnotation other = (AbstractFilterByThreadAnnotation) obj;
      return other.filter.equals(this.filter);
    }
    else{
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Mixing in the class hash keeps hashCode consistent with equals, which also separates
    // subclasses.
    return super.hashCode() ^ this.getClass().hashCode() ^ filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by thread annotation '"+key+"' for the following annotations: "+Arrays.toString(annotations);
  }
  
  @Override
  public void write(ResourceWriter writer) throws IOException{
    super.write(writer);
    writer.writeVersion(VERSION);
    writer.writeString(key);
    // The count goes first so the reader can allocate the array before reading the values.
    writer.writeInt32(annotations.length);
    for (String annotation:annotations){
      writer.writeString(annotation);
    }
  }

}
