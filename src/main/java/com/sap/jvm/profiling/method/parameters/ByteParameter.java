/*
 * Wraps one recorded byte argument as an immutable Parameter that also exposes its value as a long
 * through IntegerTypeParameter. It is serialized as a BYTE tag byte followed by the single value
 * byte, and the reader constructor expects the tag to be consumed already.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class ByteParameter extends Parameter implements IntegerTypeParameter {
  private final byte value;

  public ByteParameter(final byte value) {
    this.value = value;
  }

  public ByteParameter(final ResourceReader reader) throws IOException {
    this.value = reader.readInt8();
  }

  public byte getValue() {
    return this.value;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof ByteParameter) {
      final ByteParameter otherParameter = (ByteParameter) obj;
      final byte otherValue = otherParameter.getValue();
      return (otherValue == this.value);
    } else {
      return false;
    }
  }

  // Source of constants: Byte.hashCode()
  @Override
  public int hashCode() {
    // Returns the signed value itself, so a byte of -5 hashes to -5.
    return this.value;
  }

  @Override
  public String toString() {
    return Byte.toString(this.value);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    // Tag first, then payload, matching the order in which Parameter.read consumes them.
    writer.writeInt8(ParameterType.BYTE.getTag());
    writer.writeInt8(this.value);
  }

  @Override
  public ParameterType getType() {
    return ParameterType.BYTE;
  }

  @Override
  public long asLong() {
    // Widens with sign extension, so a byte of -1 yields -1L, not 255.
    return this.value;
  }
  
  @Override
  public boolean isErrorType() {
    return false;
  }
}
