/*
 * Writes a TimeAndCount as a version tag, its duration and its count, each as a 64-bit integer,
 * and reads them back in that order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class TimeAndCountSerializer implements Serializer<TimeAndCount> {

  private static final int VERSION = 0;
  
  public TimeAndCountSerializer() {}
  
  @Override
  public TimeAndCount read(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // Arguments are evaluated left to right, so the first value read becomes the duration and the
    // second the count, matching write.
    return new TimeAndCount(reader.readInt64(), reader.readInt64());
  }
  
  @Override
  public void write(TimeAndCount toWrite, ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt64(toWrite.getDuration());
    writer.writeInt64(toWrite.getCount());
  }
  
}
