/*
 * Represents the INDEX_OUT_OF_BOUNDS marker in place of an argument value. Only its tag byte is
 * written and it prints as <index out of bounds>. All instances compare equal with one constant
 * hash, and isErrorType reports true.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class IndexOutOfBoundsParameter extends Parameter {
  @Override
  public ParameterType getType() {
    return ParameterType.INDEX_OUT_OF_BOUNDS;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(toString());
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.INDEX_OUT_OF_BOUNDS.getTag());
  }

  @Override
  public boolean equals(final Object obj) {
    // The class holds no state, so no field comparison is needed; null yields false.
    return (obj instanceof IndexOutOfBoundsParameter);
  }

  @Override
  public int hashCode() {
    // Hashcode: index out of bounds
    return 23487233;
  }

  @Override
  public String toString() {
    return "<index out of bounds>";
  }

  @Override
  public boolean isErrorType() {
    return true;
  }
}
