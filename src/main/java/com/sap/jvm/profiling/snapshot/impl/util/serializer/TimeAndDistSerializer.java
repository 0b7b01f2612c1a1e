/*
 * Frames a TimeAndDist with a version tag and leaves the body to SimpleTimeAndDist, whose
 * constructor reads the fields and whose write emits them.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.tbs.SimpleTimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class TimeAndDistSerializer implements Serializer<TimeAndDist> {

  private static final int VERSION = 0;
  
  public TimeAndDistSerializer() {}
  
  @Override
  public TimeAndDist read(ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    return new SimpleTimeAndDist(reader);
  }
  
  @Override
  public void write(TimeAndDist toWrite, ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // Any TimeAndDist implementation is first copied into a SimpleTimeAndDist, so the body always
    // has the layout that SimpleTimeAndDist(reader) expects on read.
    new SimpleTimeAndDist(toWrite).write(writer);
  }
  
}
