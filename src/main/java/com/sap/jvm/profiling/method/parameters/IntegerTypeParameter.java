/*
 * Lets integer-valued parameters be read uniformly, widened to a long.
 */
package com.sap.jvm.profiling.method.parameters;

public interface IntegerTypeParameter {
  public long asLong();
}
