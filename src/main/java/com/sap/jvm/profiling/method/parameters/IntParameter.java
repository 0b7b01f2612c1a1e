/*
 * Wraps one recorded int argument as an immutable Parameter that can also be read as a long. On
 * the wire it is the INT tag byte followed by a 32-bit value. The reader constructor reads only
 * that value, after Parameter.read has consumed the tag.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class IntParameter extends Parameter implements IntegerTypeParameter {
  private final int value;
  
  public IntParameter(final int value) {
    this.value = value;
  }
  
  public IntParameter(final ResourceReader reader) throws IOException {
    this.value = reader.readInt32();
  }
  
  public int getValue() {
    return this.value;
  }
  
  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof IntParameter) {
      final IntParameter otherParameter = (IntParameter) obj;
      return otherParameter.value == this.value;
    } else {
      return false;
    }
  }
  
  // Source fo constants: Integer.hashCode
  @Override
  public int hashCode() {
    // The value is its own hash, so equal ints always hash alike.
    return this.value;
  }
  
  @Override
  public String toString() {
    return Integer.toString(this.value);
  }
  
  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.INT.getTag());
    writer.writeInt32(this.value);
  }
  
  @Override
  public ParameterType getType() {
    return ParameterType.INT;
  }
  
  @Override
  public long asLong() {
    // Sign-extends, so -1 stays -1L.
    return this.value;
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
