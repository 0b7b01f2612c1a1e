/*
 * Represents the EXCEPTION_DURING_CALL marker in place of an argument value. It writes only its
 * tag byte and prints as <exception in call>. All instances are equal with a fixed hash, and
 * isErrorType reports true.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class ExceptionInCallParameter extends Parameter {
  
  @Override
  public ParameterType getType() {
    return ParameterType.EXCEPTION_DURING_CALL;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(toString());
  }
  
  @Override
  public void write(final ResourceWriter writer) throws IOException {
    // No payload follows the tag, which is why Parameter.read builds this class without touching
    // the reader.
    writer.writeInt8(ParameterType.EXCEPTION_DURING_CALL.getTag());
  }
  
  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof ExceptionInCallParameter);
  }
  
  @Override
  public int hashCode() {
    // Hashcode: exception in call
    return 234876283;
  }
  
  @Override
  public String toString() {
    return "<exception in call>";
  }

  @Override
  public boolean isErrorType() {
    return true;
  }
}
