/*
 * Represents the NULL_INVOCATION_DURING_CALL marker in place of an argument value. It writes only
 * its tag and prints as <null in call>. It compares equal to every other instance with a fixed
 * hash, and isErrorType reports true.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class NullInCallParameter extends Parameter {
  @Override
  public void print(final PrintStream stream) {
    stream.print(toString());
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    // No payload follows, so Parameter.read builds this class without reading further.
    writer.writeInt8(ParameterType.NULL_INVOCATION_DURING_CALL.getTag());
  }

  @Override
  public ParameterType getType() {
    return ParameterType.NULL_INVOCATION_DURING_CALL;
  }

  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof NullInCallParameter);
  }

  @Override
  public int hashCode() {
    // Hashcode: null in invocation
    return 457687687;
  }

  @Override
  public String toString() {
    return "<null in call>";
  }

  @Override
  public boolean isErrorType() {
    return true;
  }
}
