/*
 * Adapts MethodLocation to the Serializer interface by handing both directions straight to the
 * reader's and writer's method-location calls, adding no version tag or fields.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class MethodLocationSerializer implements Serializer<MethodLocation> {

  @Override
  public MethodLocation read(final ResourceReader reader) throws IOException {
    return reader.readMethodLocation();
  }

  @Override
  public void write(final MethodLocation toWrite, final ResourceWriter writer) throws IOException {
    writer.writeMethodLocation(toWrite);
  }

}
