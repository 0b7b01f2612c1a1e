/*
 * Base that holds an array of FilterEntity objects, with equality and hashing taken element by
 * element from the array. The reader constructor expects a version, a count and then that many
 * entities, which is exactly what writeEntites emits. Subclasses decide where in their own
 * serialized form to call it.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

abstract public class ElementWithFilterEntities {

  private final static int VERSION = 0;
  
  private final FilterEntity[] entities;

  protected ElementWithFilterEntities(FilterEntity[] entities){
    this.entities = entities;
  }

  protected ElementWithFilterEntities(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION,VERSION);
    // An entity count of zero yields an empty array.
    int nrOfEnities = reader.readInt32();
    entities = new FilterEntity[nrOfEnities];
    for (int i = 0;i<nrOfEnities;i++){
      entities[i] = new FilterEntity(reader);
    }
  }

  public FilterEntity[] getEntities(){
    return entities;
  }


  @Override
  public int hashCode() {
    return Arrays.hashCode(entities);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof ElementWithFilterEntities){
      return Arrays.equals(this.entities,((ElementWithFilterEntities) obj).entities);
    }
    else{
      return false;
    }
  }

  /**
   * Prints each entity on its own line, optionally after a leading empty line; an empty array
   * gives an empty string or just a line separator.
   */
  protected String getEnititesAsString(boolean startWithNewLine){
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(bos);
    if (startWithNewLine){
      ps.println();
    }
    for (int i = 0;i<entities.length;i++){
      ps.println(entities[i].toString());
    }
    // Closing flushes the PrintStream into the buffer before its bytes are decoded with the
    // default charset.
    ps.close();
    return new String(bos.toByteArray());
  }
  
  
  protected void writeEntites(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(entities.length);
    for (FilterEntity filter: entities){
      filter.write(writer);
    }
    
  }
}
