/*
 * Byte-count variant of AmountByAge, built from an int or long array of sizes.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfBytesByAge extends AmountByAge {

  public NrOfBytesByAge(int[] sizes) {
    super(sizes);
  }

  public NrOfBytesByAge(long[] sizes) {
    super(sizes);
  }
}
