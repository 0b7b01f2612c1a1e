/*
 * Wraps a ClassObject argument as a Parameter. On the wire it is the CLASS tag followed by the
 * object's 32-bit index, and the reader constructor obtains the ClassObject through
 * readClassObject. Equality is by reference to the same ClassObject, while hashing delegates to
 * that object.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public final class ClassParameter extends Parameter {
  
  private final ClassObject clazz;
  
  public ClassParameter(final ClassObject clazz) {
    this.clazz = clazz;
  }
  
  public ClassParameter(final ResourceReader reader) throws IOException {
    this.clazz = reader.readClassObject();
  }
  
  @Override
  public void print(final PrintStream stream) {
    // clazz must be non-null here, as it must be in hashCode and toString.
    stream.print(this.clazz.getFullName());
  }
  
  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.CLASS.getTag());
    writer.writeInt32(this.clazz.getIndex());
  }
  
  public ClassObject getValue() {
    return this.clazz;
  }
  
  @Override
  public ParameterType getType() {
    return ParameterType.CLASS;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof ClassParameter) {
      // Compares references, so two distinct ClassObject instances with the same name are not
      // equal.
      return this.clazz == ((ClassParameter) obj).clazz;
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    return this.clazz.hashCode();
  }
  
  @Override
  public String toString() {
    return this.clazz.getFullName();
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
