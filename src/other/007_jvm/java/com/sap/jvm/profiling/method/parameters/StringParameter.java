/*
 * Parameter value holding a java.lang.String as raw UTF-8 bytes, built from given bytes or read
 * from a ResourceReader, compared and hashed by byte content, and written back as a STRING type
 * tag followed by the session string manager's form of the bytes.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.UTF8Util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Stands for java.lang.String.
 *
 */
public final class StringParameter extends Parameter {

  /**
   * Stored as passed and returned by getUTF without copying, so changing the array elsewhere
   * changes equals and hashCode.
   */
  private final byte[] value;
    
  public StringParameter(final byte[] value) {
    this.value = value;
  }
  
  public StringParameter(ResourceReader reader) throws IOException {
    this.value = reader.readUTF().getBytes();
  }
  
  public byte[] getUTF() {
    return this.value;
  }
  
  public String getValue() {
    return UTF8Creator.create(this.value).toString();
  }

  public void print(final PrintStream stream) {
    stream.print(getValue());
  }
  
  public boolean equals(final Object obj) {
    if (obj == null || !(obj instanceof StringParameter)) return false;
    StringParameter tmp = (StringParameter) obj;
    return Arrays.equals(this.value, tmp.value);
  }
  
  public int hashCode() {
    return Arrays.hashCode(this.value);
  }
  
  public String toString() {
    return UTF8Util.asString(this.value);
  }

  public void write(final ResourceWriter writer) throws IOException {
    // Tag byte precedes the string, matching the STRING type reported by getType.
    writer.writeInt8(ParameterType.STRING.getTag());
    writer.writeUTF(writer.getSession().getStringManager().create(this.value));
  }

  public ParameterType getType() {
    return ParameterType.STRING;
  }
  
  public boolean isErrorType() {
    return false;
  }

}
