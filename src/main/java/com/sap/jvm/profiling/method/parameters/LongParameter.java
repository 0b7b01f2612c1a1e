/*
 * Wraps one recorded long argument as an immutable Parameter exposed through IntegerTypeParameter.
 * It serializes as the LONG tag byte and a 64-bit value, and the reader constructor reads only the
 * value.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class LongParameter extends Parameter implements IntegerTypeParameter {
  private final long value;

  public LongParameter(final long value) {
    this.value = value;
  }

  public LongParameter(final ResourceReader reader) throws IOException {
    this.value = reader.readInt64();
  }

  public long getValue() {
    return this.value;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof LongParameter) {
      final LongParameter otherParameter = (LongParameter) obj;
      final long otherValue = otherParameter.getValue();
      return (otherValue == this.value);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Source: Long.hashCode()
    return (int) (this.value ^ (this.value >>> 32));
  }

  @Override
  public String toString() {
    return Long.toString(this.value);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.LONG.getTag());
    // The tag precedes the value so that Parameter.read can dispatch before reading it.
    writer.writeInt64(this.value);
  }

  @Override
  public ParameterType getType() {
    return ParameterType.LONG;
  }

  @Override
  public long asLong() {
    // Returns the value unchanged, the widest case of IntegerTypeParameter.
    return this.value;
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
