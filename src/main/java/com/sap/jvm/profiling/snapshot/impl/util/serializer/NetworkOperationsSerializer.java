/*
 * Turns a NetworkOperations record into a version tag followed by eight 64-bit integers, and
 * rebuilds one from that same sequence. read and write must keep their field order in step,
 * because nothing in the stream marks which number is which.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

public final class NetworkOperationsSerializer implements Serializer<NetworkOperations> {
  private static final int VERSION = 0;
  
  @Override
  public NetworkOperations read(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // Java evaluates arguments left to right, so the eight values are consumed in stream order and
    // passed by position to the constructor.
    return new NetworkOperations(reader.readInt64(), reader.readInt64(), reader.readInt64(),
      reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64(), reader.readInt64());
  }
  
  @Override
  public void write(NetworkOperations toWrite, ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    
    // The order here (open, close, read bytes, written bytes, read time, write time, read ops,
    // write ops) fixes each field's position in the stream.
    writer.writeInt64(toWrite.getOpenCount());
    writer.writeInt64(toWrite.getCloseCount());
    writer.writeInt64(toWrite.getReadBytes());
    writer.writeInt64(toWrite.getWrittenBytes());
    writer.writeInt64(toWrite.getReadTime());
    writer.writeInt64(toWrite.getWriteTime());
    writer.writeInt64(toWrite.getReadOperations());
    writer.writeInt64(toWrite.getWriteOperations());
  }
}
