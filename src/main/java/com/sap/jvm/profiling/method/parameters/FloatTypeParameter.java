package com.sap.jvm.profiling.method.parameters;

/**
 * Lets callers treat float and double parameters alike as double values.
 */
public interface FloatTypeParameter {
  public double asDouble();
}
