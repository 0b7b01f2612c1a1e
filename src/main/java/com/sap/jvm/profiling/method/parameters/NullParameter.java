/*
 * Stands for a null argument value. Only the NULL tag is written and it prints as null. Every
 * instance equals every other with one constant hash, and isErrorType reports true.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class NullParameter extends Parameter {
  @Override
  public void print(final PrintStream stream) {
    stream.print(toString());
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.NULL.getTag());
  }

  @Override
  public ParameterType getType() {
    return ParameterType.NULL;
  }

  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof NullParameter);
  }

  @Override
  public int hashCode() {
    // some nice hashcode for "null"
    return 2138762873;
  }

  @Override
  public String toString() {
    return "null";
  }

  @Override
  public boolean isErrorType() {
    // Reported as an error type, the same as the exception markers.
    return true;
  }
}
