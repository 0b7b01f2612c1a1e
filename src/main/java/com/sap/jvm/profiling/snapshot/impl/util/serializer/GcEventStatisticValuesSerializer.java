/*
 * Serializes GcEventStatisticValue by delegating to the value's own reading constructor and write
 * method, while holding the list of value elements that each read needs alongside the stream.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.io.IOException;
import java.util.List;

public final class GcEventStatisticValuesSerializer implements Serializer<GcEventStatisticValue> {

  /**
   * Given once at construction and passed unchanged to every value read; it is never written, so
   * the reading side must supply it itself.
   */
  private final List<GcEventStatisticValueElement> valueElements;

  public GcEventStatisticValuesSerializer(final List<GcEventStatisticValueElement> valueElements) {
    this.valueElements = valueElements;
  }

  @Override
  public GcEventStatisticValue read(final ResourceReader reader) throws IOException {
    // The element list comes first, then the reader from which the value pulls its data.
    return new GcEventStatisticValue(valueElements, reader);
  }

  @Override
  public void write(final GcEventStatisticValue toWrite, final ResourceWriter writer) throws IOException {
    toWrite.write(writer);
  }
}
