/*
 * Serializes a BytesAndObjects pair as a version marker followed by two 64-bit values, bytes then
 * objects.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;

import java.io.IOException;

public class BytesAndObjectsSerializer implements Serializer<BytesAndObjects>
{
  private static final int VERSION = 0;

  @Override
  public BytesAndObjects read(ResourceReader reader) throws IOException
  {
    reader.readVersion(VERSION);
    // Arguments are evaluated left to right, so the first value read, written from getBytes, goes
    // to the first constructor parameter.
    return new BytesAndObjects(reader.readInt64(), reader.readInt64());
  }

  @Override
  public void write(BytesAndObjects toWrite, ResourceWriter writer) throws IOException
  {
    writer.writeVersion(VERSION);
    writer.writeInt64(toWrite.getBytes());
    writer.writeInt64(toWrite.getObjects());
  }
}
