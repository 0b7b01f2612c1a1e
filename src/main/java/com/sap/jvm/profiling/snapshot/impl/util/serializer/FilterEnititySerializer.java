/*
 * Lets FilterEntity take part in generic serialization by handing both directions to the entity
 * itself: its constructor reads from the reader and its write method emits it, with no version tag
 * added here.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

import java.io.IOException;

public class FilterEnititySerializer implements Serializer<FilterEntity> {

  @Override
  public FilterEntity read(final ResourceReader reader) throws IOException {
    return new FilterEntity(reader);
  }

  @Override
  public void write(final FilterEntity toWrite, final ResourceWriter writer) throws IOException {
    toWrite.write(writer);
  }

}
