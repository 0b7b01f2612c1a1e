/*
 * Represents the ENABLE_FAILED marker in place of an argument value. It has no payload, only the
 * tag is written, and it prints as <enabling failed>. Every instance equals every other and shares
 * one fixed hash, and isErrorType reports true.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class EnableFailedParameter extends Parameter {
  
  @Override
  public ParameterType getType() {
    return ParameterType.ENABLE_FAILED;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(toString());    
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.ENABLE_FAILED.getTag());
  }

  @Override
  public boolean equals(final Object obj) {
    // False for null and for any other marker class.
    return (obj instanceof EnableFailedParameter);
  }

  @Override
  public int hashCode() {
    // Hashcode: enable failed
    return 234327653;
  }
  
  @Override
  public String toString() {
    return "<enabling failed>";
  }

  @Override
  public boolean isErrorType() {
    return true;
  }

}
