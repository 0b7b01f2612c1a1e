/*
 * Byte count that can be diffed and summed. getDifference builds an NrOfBytesDiff, and
 * getAccumulation adds up a set of entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfBytes extends BaseQuantity implements Diffable {

  public NrOfBytes(long nrOfBytes) {
    super(nrOfBytes);
  }

  /**
   * These overloads forward the total, displayed and parent counts unchanged to BaseQuantity.
   */
  public NrOfBytes(long nrOfBytes, long totalNrOfBytes) {
    super(nrOfBytes, totalNrOfBytes);
  }

  public NrOfBytes(long nrOfBytes, long totalNrOfBytes, boolean showSign) {
    super(nrOfBytes, totalNrOfBytes, showSign);
  }

  public NrOfBytes(long nrOfBytes, long totalNrOfBytes, long nrOfDisplayedBytes) {
    super(nrOfBytes, totalNrOfBytes, nrOfDisplayedBytes);
  }

  public NrOfBytes(long nrOfBytes, long totalNrOfBytes, long nrOfDisplayedBytes, long nrOfParentBytes) {
    super(nrOfBytes, totalNrOfBytes, nrOfDisplayedBytes, nrOfParentBytes);
  }

  /**
   * The old value falls back to 0 when oldEntry is null. Entries that are not NrOfBytes throw
   * ClassCastException at the casts.
   */
  public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
    return new NrOfBytesDiff(
      DiffEntryUtils.getDiffQuantity((NrOfBytes) newEntry, (NrOfBytes) oldEntry),
      (oldEntry != null) ? ((NrOfBytes) oldEntry).getQuantity() : 0
      );
  }

  /**
   * Sums the quantities, for example 2, 3 and 5 into 10. An empty array gives 0, a null element
   * throws NullPointerException, and long addition wraps on overflow.
   */
  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for (ProviderEntry entry : entries) {
      resultValue += ((NrOfBytes) entry).getQuantity();
    }
    return new NrOfBytes(resultValue);
  }
}
