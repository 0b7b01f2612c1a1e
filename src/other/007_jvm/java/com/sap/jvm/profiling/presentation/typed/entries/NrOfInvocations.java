/*
 * Invocation count supporting diffs and sums. getDifference wraps the change and the old count in
 * an NrOfInvocationsDiff. getAccumulation sums a set of entries.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfInvocations extends BaseQuantity implements Diffable {

  public NrOfInvocations(long nrOfInvocations) {
    super(nrOfInvocations);
  }

  /**
   * Overloads forward the total, displayed and parent invocation counts unchanged to BaseQuantity.
   */
  public NrOfInvocations(long nrOfInvocations, long totalNrOfInvocations) {
    super(nrOfInvocations, totalNrOfInvocations);
  }

  public NrOfInvocations(long nrOfInvocations, long totalNrOfInvocations, boolean showSign) {
    super(nrOfInvocations, totalNrOfInvocations, showSign);
  }

  public NrOfInvocations(long nrOfInvocations, long totalNrOfInvocations, long nrOfDisplayedInvocations) {
    super(nrOfInvocations, totalNrOfInvocations, nrOfDisplayedInvocations);
  }

  public NrOfInvocations(long nrOfInvocations, long totalNrOfInvocations, long nrOfDisplayedInvocations, long nrOfParentInvocations) {
    super(nrOfInvocations, totalNrOfInvocations, nrOfDisplayedInvocations, nrOfParentInvocations);
  }

  /**
   * The old count is 0 when oldEntry is null. Both entries are cast to NrOfInvocations.
   */
  public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
    return new NrOfInvocationsDiff(
      DiffEntryUtils.getDiffQuantity((NrOfInvocations) newEntry, (NrOfInvocations) oldEntry),
      (oldEntry != null) ? ((NrOfInvocations) oldEntry).getQuantity() : 0
      );
  }

  /**
   * Adds the quantities, for example 10 and 15 into 25; an empty array yields 0.
   */
  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for (ProviderEntry entry : entries) {
      resultValue += ((NrOfInvocations) entry).getQuantity();
    }
    return new NrOfInvocations(resultValue);
  }
}
