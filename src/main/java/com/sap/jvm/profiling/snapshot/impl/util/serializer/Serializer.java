/*
 * Contract for turning one value of type T into items on a resource stream and back; read is
 * expected to consume what write produced, in the same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public interface Serializer<T> {
  public T read(ResourceReader reader) throws IOException;
  
  public void write(T toWrite, ResourceWriter writer) throws IOException;
}
