/*
 * Wraps one recorded char argument as an immutable Parameter that exposes its code unit as a long.
 * On the wire it is a CHAR tag byte and a 16-bit value, and the reader constructor reads only the
 * value.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class CharParameter extends Parameter implements IntegerTypeParameter {
  
  private final char value;
  
  public CharParameter(final char value) {
    this.value = value;
  }
  
  public CharParameter(final ResourceReader reader) throws IOException {
    // The 16 bits are cast back to char, so a stored short of -1 becomes U+FFFF again.
    this.value = (char) reader.readInt16();
  }
  
  public char getValue() {
    return this.value;
  }
  
  @Override
  public void print(final PrintStream stream) {
    stream.print(this.value);
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (obj != null && obj instanceof CharParameter) {
      final CharParameter otherParameter = (CharParameter) obj;
      final char otherValue = otherParameter.getValue();
      return (otherValue == this.value);
    } else {
      return false;
    }
  }
  
  // Source of constants: Character.hashCode()
  @Override
  public int hashCode() {
    return this.value;
  }
  
  @Override
  public String toString() {
    return Character.toString(this.value);
  }
  
  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.CHAR.getTag());
    // Narrowing to short keeps all 16 bits, so U+FFFF is written as -1 and restored by the reader
    // constructor.
    writer.writeInt16((short) this.value);
  }
  
  @Override
  public ParameterType getType() {
    return ParameterType.CHAR;
  }

  @Override
  public long asLong() {
    // A char is unsigned, so the result always lies between 0 and 65535.
    return this.value;
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
