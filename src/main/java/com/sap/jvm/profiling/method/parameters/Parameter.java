/*
 * Defines the shared contract for recorded argument values and decodes them from a stream. The
 * write methods emit their ParameterType tag as one byte and then their own payload. read(reader)
 * takes that byte back, and read(reader, tag) picks the subclass, whose reader constructor
 * consumes only the payload. The marker kinds that have no payload are built without reading
 * further.
 */
package com.sap.jvm.profiling.method.parameters;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.io.PrintStream;

public abstract class Parameter {
  public abstract void print(final PrintStream stream);

  public abstract void write(final ResourceWriter writer)
      throws IOException;

  public abstract ParameterType getType();
  
  public abstract boolean isErrorType();

  /**
   * Use this overload when the tag byte has already been consumed; calling it with the tag still
   * unread would misparse the stream.
   */
  public static Parameter read(final ResourceReader reader, final int tag)
      throws IOException {
    Parameter parameter;
    if (tag == ParameterType.BOOLEAN.getTag()) {
      parameter = new BooleanParameter(reader);
    } else if (tag == ParameterType.BYTE.getTag()) {
      parameter = new ByteParameter(reader);
    } else if (tag == ParameterType.SHORT.getTag()) {
      parameter = new ShortParameter(reader);
    } else if (tag == ParameterType.CHAR.getTag()) {
      parameter = new CharParameter(reader);
    } else if (tag == ParameterType.INT.getTag()) {
      parameter = new IntParameter(reader);
    } else if (tag == ParameterType.LONG.getTag()) {
      parameter = new LongParameter(reader);
    } else if (tag == ParameterType.FLOAT.getTag()) {
      parameter = new FloatParameter(reader);
    } else if (tag == ParameterType.DOUBLE.getTag()) {
      parameter = new DoubleParameter(reader);
    } else if (tag == ParameterType.STRING.getTag()) {
      parameter = new StringParameter(reader);
    } else if (tag == ParameterType.CLASS.getTag()) {
      parameter = new ClassParameter(reader);
    } else if (tag == ParameterType.NULL.getTag()) {
      parameter = new NullParameter();
    } else if (tag == ParameterType.NULL_INVOCATION_DURING_CALL.getTag()) {
      parameter = new NullInCallParameter();
    } else if (tag == ParameterType.INDEX_OUT_OF_BOUNDS.getTag()) {
      parameter = new IndexOutOfBoundsParameter();
    } else if (tag == ParameterType.CLASS_CAST_EXCEPTION.getTag()) {
      parameter = new ClassCastExceptionParameter();
    } else if (tag == ParameterType.UNKNOWN.getTag()) {
      parameter = new UnknownParameter();
    } else if (tag == ParameterType.ENABLE_FAILED.getTag()) {
      parameter = new EnableFailedParameter();
    } else if (tag == ParameterType.METHOD.getTag()) {
      parameter = new MethodParameter(reader);
    } else {
      // Any tag not matched above ends up here. With assertions enabled, an unmatched tag other
      // than the EXCEPTION_DURING_CALL tag throws AssertionError; otherwise an
      // ExceptionInCallParameter is returned.
      assert (tag == ParameterType.EXCEPTION_DURING_CALL.getTag());
      parameter = new ExceptionInCallParameter();
    }
    return parameter;
  }

  public static Parameter read(final ResourceReader reader)
      throws IOException {
    // Reads the one-byte tag that the write methods put before their payload.
    final int tag = reader.readInt8();
    return read(reader, tag);
  }
}
