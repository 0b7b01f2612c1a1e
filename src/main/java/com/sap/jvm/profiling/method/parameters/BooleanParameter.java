/*
 * Holds one recorded boolean argument as an immutable Parameter. It is built either directly or
 * from a ResourceReader whose tag byte has already been consumed. write emits the BOOLEAN tag
 * followed by the value, so writing an instance and passing the bytes to Parameter.read yields an
 * equal object.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class BooleanParameter extends Parameter {
  private final boolean value;

  public BooleanParameter(final boolean value) {
    this.value = value;
  }

  public BooleanParameter(final ResourceReader reader) throws IOException {
    // Reads only the payload; the tag byte must already have been read, as Parameter.read does
    // before dispatching here.
    this.value = reader.readBoolean();
  }

  public boolean getValue() {
    return this.value;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof BooleanParameter) {
      final BooleanParameter otherParameter = (BooleanParameter) obj;
      final boolean otherValue = otherParameter.getValue();
      return (otherValue == this.value);
    } else {
      return false;
    }
  }

  // Source of constants: Boolean.hashCode()
  @Override
  public int hashCode() {
    return this.value ? 1231 : 1237;
  }

  @Override
  public String toString() {
    return Boolean.toString(this.value);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    // The tag goes first so that Parameter.read can choose BooleanParameter before the payload is
    // read.
    writer.writeInt8(ParameterType.BOOLEAN.getTag());
    writer.writeBoolean(this.value);
  }

  @Override
  public ParameterType getType() {
    return ParameterType.BOOLEAN;
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
