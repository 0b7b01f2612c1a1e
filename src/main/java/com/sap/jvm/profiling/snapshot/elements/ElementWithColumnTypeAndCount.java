/*
 * Adds an int count to the column-type base. The count is serialized after the base data under its
 * own version number, so readers consume the base fields first. Both constructors call super
 * before setting the count, which keeps that order.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

abstract public class ElementWithColumnTypeAndCount extends ElementWithColumnType{

  private static final int VERSION = 0;
  
  private final int count;
  
  protected ElementWithColumnTypeAndCount(int columnType, int count) {

    super(columnType);
    this.count = count;
  }

  protected ElementWithColumnTypeAndCount(ResourceReader reader) throws IOException{
    super(reader);
    reader.readVersion(VERSION, VERSION);
    count = reader.readInt32();
  }

  public int getCount(){
    return count;
  }

  @Override
  public int hashCode() {
    // Shift binds tighter than XOR, so this is the super hash ^ (count<<8); for example, a count
    // of 2 flips bit 9 (0x200), and the top 8 bits of the count are shifted out.
    return super.hashCode() ^ count<<8;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ElementWithColumnTypeAndCount){
      ElementWithColumnTypeAndCount other = (ElementWithColumnTypeAndCount) obj;
      // Both the column type and the count must match.
      return super.equals(other) && this.count == other.count;
    }
    else{
      return false;
    }
  }
  
  @Override
  protected void write(ResourceWriter writer) throws IOException{
    super.write(writer);
    writer.writeVersion(VERSION);
    writer.writeInt32(count);
  }
}
