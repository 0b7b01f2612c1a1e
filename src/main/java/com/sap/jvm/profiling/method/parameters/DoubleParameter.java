/*
 * Wraps one recorded double argument as an immutable Parameter that can be read as a double
 * through FloatTypeParameter. It serializes as the DOUBLE tag byte followed by the double. The
 * reader constructor reads just the double, after Parameter.read has taken the tag.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class DoubleParameter extends Parameter implements FloatTypeParameter {
  private final double value;

  public DoubleParameter(final double value) {
    this.value = value;
  }

  public DoubleParameter(final ResourceReader reader) throws IOException {
    this.value = reader.readDouble();
  }

  public double getValue() {
    return this.value;
  }

  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof DoubleParameter) {
      final DoubleParameter otherParameter = (DoubleParameter) obj;
      final double otherValue = otherParameter.getValue();
      return (otherValue == this.value);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Folds the 64 IEEE bits into 32. For 1.0 the bits are 0x3FF0000000000000, and the high half
    // 0x3FF00000 XOR the low half 0 gives 1072693248.
    final long tmp = Double.doubleToLongBits(this.value);
    // Source: Double.hashCode();
    return (int) (tmp ^ (tmp >>> 32));
  }

  @Override
  public String toString() {
    return Double.toString(this.value);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.DOUBLE.getTag());
    writer.writeDouble(this.value);
  }

  @Override
  public ParameterType getType() {
    return ParameterType.DOUBLE;
  }

  @Override
  public double asDouble() {
    // Returns the value unchanged; FloatParameter widens its float to the same method.
    return this.value;
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
