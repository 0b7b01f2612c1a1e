/*
 * Base for resource name elements that select threads by id, keeping a display name beside each
 * id. ids and names are parallel arrays, where names[i] belongs to ids[i]. write emits a single
 * count and then the id/name pairs, and the reader constructor reads them back into two arrays of
 * that length. The ThreadFilter is built from the ids alone, so the names affect neither filtering
 * nor equality nor hashing.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Arrays;

abstract public class AbstractFilterByThreadId extends GenericResourceNameElement{
 
  private static final int VERSION = 0;
  
  private final long[] ids;
  
  private final UTF8String[] names;
  
  private final ThreadFilter filter;
  
  public AbstractFilterByThreadId(long[] ids, UTF8String[] names){
    this.ids = ids;
    this.names = names;
    this.filter  = new ThreadFilter();
    this.filter.filterThread(ids);
  }
  
  public AbstractFilterByThreadId(ResourceReader reader) throws IOException {
    super(reader);
    reader.readVersion(VERSION, VERSION);
    ids = new long[reader.readInt32()];
    // Sized from the id count so both arrays have the same length.
    names = new UTF8String[ids.length];
    for (int i=0;i<names.length;i++){
      ids[i] = reader.readInt64();
      // Each name is read right after its id, matching the pairwise order in write.
      names[i] = reader.readInternedUTF();
    }
    filter  = new ThreadFilter();
    filter.filterThread(ids);
  }
  
  public long[] getIds(){
    return ids;
  }
  
  public UTF8String[] getNames(){
    return names;
  }
  
  public ThreadFilter getFilter(){
    return filter;
  }
  
  
  @Override
  public boolean equals(Object obj) {
    if (super.equals(obj) && obj instanceof AbstractFilterByThreadId && this.getClass() == obj.getClass()){
      AbstractFilterByThreadId other = (AbstractFilterByThreadId) obj;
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
    return "a filter by thread ids for ids " + Arrays.toString(ids) + " and name "+ Arrays.toString(names);
  }
  
  @Override
  public void write(ResourceWriter writer) throws IOException{
    super.write(writer);
    writer.writeVersion(VERSION);
    writer.writeInt32(ids.length);
    // ids.length drives the loop for both arrays, so names must hold at least as many entries as
    // ids.
    for (int i=0;i<ids.length;i++){
      writer.writeInt64(ids[i]);
      writer.writeUTF(names[i]);
    }
    
  }

}
