/*
 * Per-second rate of blocked events, held as a single BaseQuantity value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfBlockedEventsPerSecond extends BaseQuantity {

  public NrOfBlockedEventsPerSecond(long nrOfBlockedEventsPerSecond) {
    super(nrOfBlockedEventsPerSecond);
  }
}
