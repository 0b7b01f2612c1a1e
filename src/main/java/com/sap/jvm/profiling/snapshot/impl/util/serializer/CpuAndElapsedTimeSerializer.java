/*
 * Stores a CpuAndElapsedTime as a version tag followed by two 64-bit integers, CPU time first and
 * elapsed time second; read checks the tag and then rebuilds the value through the create factory.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;

import java.io.IOException;

public class CpuAndElapsedTimeSerializer implements Serializer<CpuAndElapsedTime> {

  /**
   * Passed to both readVersion and writeVersion, so both sides agree on one tag for this layout.
   */
  private static final int VERSION = 0;

  @Override
  public CpuAndElapsedTime read(final ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // The first value read is the CPU time and the second the elapsed time, matching the write
    // order.
    return CpuAndElapsedTime.create(reader.readInt64(), reader.readInt64());
  }

  @Override
  public void write(final CpuAndElapsedTime toWrite, final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt64(toWrite.getCpuTime());
    writer.writeInt64(toWrite.getElapsedTime());
  }

}
