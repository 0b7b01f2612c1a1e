/*
 * Per-second invocation rate stored as a single BaseQuantity value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfInvocationsPerSecond extends BaseQuantity {

  public NrOfInvocationsPerSecond(long nrOfInvocationsPerSecond) {
    super(nrOfInvocationsPerSecond);
  }
}
