/*
 * Base that holds an int column type, written with a version number and read back in the same
 * order. Equality and hash depend only on the column type, so any two subclasses with the same
 * type compare equal here.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

abstract public class ElementWithColumnType {

  private static final int VERSION = 0;
  
  private final int columnType;

  protected ElementWithColumnType(int columnType){
    this.columnType = columnType;
  }
  
  protected ElementWithColumnType(ResourceReader reader) throws IOException{
    reader.readVersion(VERSION,VERSION);
    columnType = reader.readInt32();
  }
  
  public int getColumnType(){
    return columnType;
  }
  
  @Override
  public int hashCode() {
    // XORing a constant with the type keeps the hash consistent with equals; for example, type 3
    // gives 0x43276237.
    return 0x43276234 ^ columnType;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ElementWithColumnType){
      return this.columnType == ((ElementWithColumnType) obj).columnType;
    }
    else{
      return false;
    }
  }
  
  /**
   * Subclasses call this first and then append their own versioned fields.
   */
  protected void write(ResourceWriter writer) throws IOException{
    writer.writeVersion(VERSION);
    writer.writeInt32(columnType);
  }
}
