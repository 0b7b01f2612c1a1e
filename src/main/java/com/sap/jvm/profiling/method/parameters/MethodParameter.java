/*
 * Pairs a MethodObject with a receiver ClassObject as one Parameter value. write emits the METHOD
 * tag, then the method, then the class, and the reader constructor reads them back in that same
 * order after the tag. Equality and hashing combine both parts. The text form is the receiver's
 * full name, a dot, the method name, the signature in parentheses and the return type.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public class MethodParameter extends Parameter {
  private final MethodObject method;
  private final ClassObject receiverClass;

  public MethodParameter(final MethodObject method, final ClassObject receiverClass) {
    this.method = method;
    this.receiverClass = receiverClass;
  }
  
  public MethodParameter(final ResourceReader reader) throws IOException {
    this.method = reader.readMethodObject();
    // Must follow readMethodObject, because write puts the method before the class.
    this.receiverClass = reader.readClassObject();
  }
  
  @Override
  public void print(final PrintStream stream) {
    // PrintStream.print(Object) calls toString, so the output matches toString exactly.
    stream.print(this);
  }
  
  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeInt8(ParameterType.METHOD.getTag());
    writer.writeMethodObject(this.method);
    writer.writeClassObject(this.receiverClass);
  }

  public MethodObject getMethod() {
    return this.method;
  }
  
  public ClassObject getReceiverClass() {
    return this.receiverClass;
  }

  @Override
  public ParameterType getType() {
    return ParameterType.METHOD;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof MethodParameter) {
      final MethodParameter other = (MethodParameter) obj;
      return (this.method.equals(other.method) && this.receiverClass.equals(other.receiverClass));
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    // XOR of the two hashes; equal pairs hash alike because equals requires both parts to be
    // equal.
    return this.method.hashCode() ^ this.receiverClass.hashCode();
  }
  
  @Override
  public String toString() {
    return this.receiverClass.getFullName()
        + "." + this.method.getName()
        + "(" + this.method.getSignature() + ")"
        + this.method.getReturnType();
  }

  @Override
  public boolean isErrorType() {
    return false;
  }
}
