/*
 * Represents the CLASS_CAST_EXCEPTION marker in place of an argument value and prints as <class
 * cast exception>. It has no payload and serializes as its tag alone. All instances are equal and
 * share one fixed hash, and isErrorType reports true.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class ClassCastExceptionParameter extends Parameter {
  @Override
  public ParameterType getType() {
    return ParameterType.CLASS_CAST_EXCEPTION;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(toString());
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.CLASS_CAST_EXCEPTION.getTag());
  }

  @Override
  public boolean equals(final Object obj) {
    // instanceof is false for null, so equals(null) returns false.
    return (obj instanceof ClassCastExceptionParameter);
  }

  @Override
  public int hashCode() {
    // Hashcode: Class cast exception
    return 234372131;
  }

  @Override
  public String toString() {
    return "<class cast exception>";
  }

  @Override
  public boolean isErrorType() {
    return true;
  }
}
