/*
 * Adapts ClsValue to the Serializer interface by handing both directions to ClsValueImpl, which
 * reads itself in its constructor and writes itself through its own write method.
 */
package com.sap.jvm.profiling.snapshot.impl.util.serializer;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsValueImpl;

import java.io.IOException;

public final class ClsValuesSerializer implements Serializer<ClsValue> {

  @Override
  public ClsValue read(final ResourceReader reader) throws IOException {
    return new ClsValueImpl(reader);
  }

  /**
   * The cast limits write to ClsValueImpl instances, and no version tag is added here.
   */
  @Override
  public void write(final ClsValue toWrite, final ResourceWriter writer) throws IOException {
    ((ClsValueImpl)toWrite).write(writer);
  }
}
