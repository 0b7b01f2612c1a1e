/*
 * Byte-per-second rate that supports diffing against an older rate and summing several rates.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfBytesPerSecond extends BaseQuantity implements Diffable {

  public NrOfBytesPerSecond(long bytesPerSecond) {
    super(bytesPerSecond);
  }

  /**
   * With no old entry the stored old value is 0, and the change comes from
   * DiffEntryUtils.getDiffQuantity.
   */
  public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
    return new NrOfBytesPerSecondDiff(
      DiffEntryUtils.getDiffQuantity((NrOfBytesPerSecond)newEntry, (NrOfBytesPerSecond)oldEntry),
      (oldEntry != null) ? ((NrOfBytesPerSecond) oldEntry).getQuantity() : 0
      );
  }

  /**
   * Adds the rates; an empty array yields 0.
   */
  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for (ProviderEntry entry : entries) {
      resultValue += ((NrOfBytesPerSecond) entry).getQuantity();
    }
    return new NrOfBytesPerSecond(resultValue);
  }
}
