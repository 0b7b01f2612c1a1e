/*
 * Adapts GcStatisticValue to the Serializer interface by handing reading to the value's
 * constructor and writing to its write method; this class adds no version tag.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;

import java.io.IOException;

public final class GcStatisticValuesSerializer implements Serializer<GcStatisticValue> {

  @Override
  public GcStatisticValue read(final ResourceReader reader) throws IOException {
    return new GcStatisticValue(reader);
  }

  @Override
  public void write(final GcStatisticValue toWrite, final ResourceWriter writer) throws IOException {
    toWrite.write(writer);
  }
}
