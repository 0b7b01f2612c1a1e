/*
 * Wraps one recorded float argument as an immutable Parameter that can be read as a double via
 * FloatTypeParameter. It serializes as the FLOAT tag byte and a float, and the reader constructor
 * reads only the float.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class FloatParameter extends Parameter implements FloatTypeParameter {

  private final float value;

  public FloatParameter(final float value) {
    this.value = value;
  }

  public FloatParameter(final ResourceReader reader) throws IOException {
    this.value = reader.readFloat();
  }

  public float getValue() {
    return this.value;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof FloatParameter) {
      final FloatParameter otherParameter = (FloatParameter) obj;
      final float otherValue = otherParameter.getValue();
      return (otherValue == this.value);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the raw IEEE bits, with NaNs collapsed to one pattern by floatToIntBits; 1.0f hashes to
    // 1065353216 (0x3F800000).
    return Float.floatToIntBits(this.value);
  }

  @Override
  public String toString() {
    return Float.toString(this.value);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.FLOAT.getTag());
    writer.writeFloat(this.value);
  }

  @Override
  public ParameterType getType() {
    return ParameterType.FLOAT;
  }

  @Override
  public double asDouble() {
    // Widening to double is exact, but the text form can change: 0.1f becomes 0.10000000149011612.
    return this.value;
  }
  
  @Override
  public boolean isErrorType() {
    return false;
  }
}
