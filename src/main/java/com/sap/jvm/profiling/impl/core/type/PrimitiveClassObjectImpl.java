/*
 * Represents a primitive type as a class object. It reads and writes the same record as
 * NonArrayClassObjectImpl plus one trailing tag byte, frames it as packet type 402 instead of 400,
 * and always reports isPrimitive as true.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.PrimitiveClassObject;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class PrimitiveClassObjectImpl extends NonArrayClassObjectImpl implements PrimitiveClassObject {

  private final int tag;
  
  public PrimitiveClassObjectImpl(ResourceReader reader, MappingInformation mapInfo, int index) throws IOException {
    super(reader, mapInfo, index);
    
    // The tag is the last item of the record, so it is read after the superclass constructor has
    // consumed everything else, matching write, which appends it after writeInternal.
    this.tag = reader.readInt8();
  }

  @Override
  public int getTag() {
    return tag;
  }

  @Override
  public boolean isPrimitive() {
    return true;
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) 402);
    writeInternal(writer);
    writer.writeInt8(tag);
    writer.finalizePacket();
  }

}
