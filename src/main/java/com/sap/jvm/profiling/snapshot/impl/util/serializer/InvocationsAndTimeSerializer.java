/*
 * Stores InvocationsAndTime as a version tag, then the invocation distribution in
 * SimpleInvocationDist's layout, then CPU time and elapsed time as 64-bit integers.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;

import java.io.IOException;

public class InvocationsAndTimeSerializer implements Serializer<InvocationsAndTime> {

  private static final int VERSION = 0;

  @Override
  public InvocationsAndTime read(final ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // The SimpleInvocationDist constructor runs first and consumes its part of the stream, so the
    // two following reads land on CPU time and elapsed time.
    return new InvocationsAndTime(new SimpleInvocationDist(reader), reader.readInt64(), reader.readInt64());
  }

  @Override
  public void write(final InvocationsAndTime toWrite, final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // The distribution is written with no tag of its own, unlike InvocationDistSerializer, which
    // read mirrors by parsing it directly.
    toWrite.getInvocations().write(writer);
    writer.writeInt64(toWrite.getCpuTime());
    writer.writeInt64(toWrite.getElapsedTime());
  }

}
