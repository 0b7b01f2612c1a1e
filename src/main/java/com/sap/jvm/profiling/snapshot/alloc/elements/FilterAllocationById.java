/*
 * Restricts the allocated objects of the allocation trace to a set of ids held in an IdHashSet. It
 * can be built with a set, with no set, or from a ResourceReader. write emits the version number
 * and then the set, in the order the reader constructor consumes them. Equality and hash code
 * depend only on the set.
 */
package com.sap.jvm.profiling.snapshot.alloc.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.util.IdHashSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FilterAllocationById implements SnapshotDefiningElement {
 
	  private static final String TAG = "filter allocated object by id";
	  
	  private static final int VERSION = 0;
	  
	  private final IdHashSet ids;
	  
	  public FilterAllocationById(){
	    // Leaves ids null; equals and hashCode treat a null set as a value of its own.
	    this((IdHashSet) null);
	  }
	  
	  public FilterAllocationById(IdHashSet ids){
	    this.ids = ids;
	  }
	  
	  /**
	   * Reads the version first and then the set, mirroring the order used by write.
	   */
	  public FilterAllocationById(ResourceReader reader) throws IOException{
	    reader.readVersion(VERSION, VERSION);
	    ids = new IdHashSet(reader);
	  }
	  
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof FilterAllocationById){
	      FilterAllocationById other = (FilterAllocationById) obj;
	      // A null set equals only another null set, and otherwise the sets are compared by their
	      // own equals.
	      return this.ids == null ? other.ids == null : this.ids.equals(other.ids);
	    }
	    else{
	      return false;
	    }
	  }

	  @Override
	  public int hashCode() {
	    return ids == null ? 0 : ids.hashCode();
	  }
	  
	  @Override
	  public String toString() {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    PrintStream ps = new PrintStream(bos);
	    ps.println("a class filter for allocated objects for the allocation trace using the following  ids:");
	    ps.println(ids);
	    ps.close();
	    // Closing the PrintStream flushes it into the buffer; the bytes are decoded with the
	    // platform default charset, which is the same one PrintStream used to encode them.
	    return new String(bos.toByteArray());
	  }

	  
	  public void write(ResourceWriter writer) throws IOException {
	    writer.writeVersion(VERSION);
	    ids.write(writer);
	  }

	  public IdHashSet getIds() {
	    return ids;
	  }

	  public String getTag() {
	    return TAG;
	  }

}
