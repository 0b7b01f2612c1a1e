/*
 * Adapts ClassLoaderValue to the Serializer interface by handing both directions to
 * ClassLoaderValueImpl, which reads itself from the reader in its constructor and writes itself
 * through its own write method.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.impl.cls.ClassLoaderValueImpl;

import java.io.IOException;

public final class ClassLoaderValuesSerializer implements Serializer<ClassLoaderValue> {

  @Override
  public ClassLoaderValue read(final ResourceReader reader) throws IOException {
    return new ClassLoaderValueImpl(reader);
  }

  /**
   * The cast limits write to ClassLoaderValueImpl instances, and this class adds no version tag of
   * its own.
   */
  @Override
  public void write(final ClassLoaderValue toWrite, final ResourceWriter writer) throws IOException {
    ((ClassLoaderValueImpl)toWrite).write(writer);
  }
}
