/*
 * Holds an array of RunningType values as one snapshot-defining element and moves it to and from a
 * resource stream. write emits the version, then the count, then each type through its own write.
 * The reader constructor reads the same sequence back in the same order, so the two must change
 * together. Two instances are equal when their arrays hold equal elements in the same order.
 */
package com.sap.jvm.profiling.snapshot.tbs.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;

import java.io.IOException;
import java.util.Arrays;

public class FilterByRunningType implements SnapshotDefiningElement {
  private static final String TAG     = "filter by running type for the performance hotspot trace";
  private static final int    VERSION = 0;
  
  private final RunningType[] types;
  
  /*------------------------------------------------------------------------------------
   *   Constructor
   *----------------------------------------------------------------------------------*/
  public FilterByRunningType(){
    // With no arguments the filter holds an empty array of types.
    this(new RunningType[0]);
  }
  /*------------------------------------------------------------------------------------
   *   Constructor
   *----------------------------------------------------------------------------------*/
  public FilterByRunningType(RunningType[] types) {
    // The given array is stored as is, not copied, so later changes the caller makes to it show
    // through here.
    this.types = types;
  }

  /*------------------------------------------------------------------------------------
   *   Constructor
   *----------------------------------------------------------------------------------*/
  public FilterByRunningType (ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // The count comes from the stream; a negative value makes this allocation throw
    // NegativeArraySizeException.
    this.types = new RunningType[reader.readInt32()];
    for(int i = 0;  i < types.length;  i++)
      types[i] = RunningType.read(reader);
  }
  
  /*------------------------------------------------------------------------------------
   *   equals
   *----------------------------------------------------------------------------------*/
  public boolean equals(Object obj) {
    if (obj instanceof FilterByRunningType) {
      FilterByRunningType other = (FilterByRunningType) obj;
      return Arrays.equals(this.types, other.types);
    }
    else
      return false;
  }

  /*------------------------------------------------------------------------------------
   *   hashCode
   *----------------------------------------------------------------------------------*/
  public int hashCode() {
    // Mixes the hash of the descriptive text with the element-wise array hash; both are computed
    // from the array's elements.
    return toString().hashCode() ^ Arrays.hashCode(types);
  }

  /*------------------------------------------------------------------------------------
   *   toString
   *----------------------------------------------------------------------------------*/
  public String toString() {
    // For example, two types print as "filter by running type [x, y] for the performance hotspot
    // trace", with each element shown by its own toString.
    return "filter by running type " + Arrays.toString(types) + " for the performance hotspot trace";
  }
  
  /*------------------------------------------------------------------------------------
   *   getRunningTypes
   *----------------------------------------------------------------------------------*/
  public RunningType[] getRunningTypes() { return (RunningType[]) types.clone(); }
  
  /*------------------------------------------------------------------------------------
   *   write
   *----------------------------------------------------------------------------------*/
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(types.length);

    // Elements are written in array order, which is the order the reader constructor fills them
    // back in.
    for(RunningType type : types)
      type.write(writer);
  }

  /*------------------------------------------------------------------------------------
   *   getTag
   *----------------------------------------------------------------------------------*/
  public String getTag() { return TAG; }
}
