/*
 * Count of closed sockets that can be diffed and accumulated. getDifference builds an
 * NrOfClosedSocketsDiff from the change and the old count. getAccumulation sums entries of this
 * type.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfClosedSockets extends BaseQuantity implements Diffable {

  public NrOfClosedSockets(long nrOfClosedSockets) {
    super(nrOfClosedSockets);
  }

  /**
   * Extra constructors pass the total, displayed and parent counts straight through to
   * BaseQuantity.
   */
  public NrOfClosedSockets(long nrOfClosedSockets, long totalNrOfClosedSockets) {
    super(nrOfClosedSockets, totalNrOfClosedSockets);
  }

  public NrOfClosedSockets(long nrOfClosedSockets, long totalNrOfClosedSockets, boolean showSign) {
    super(nrOfClosedSockets, totalNrOfClosedSockets, showSign);
  }

  public NrOfClosedSockets(long nrOfClosedSockets, long totalNrOfClosedSockets, long nrOfDisplayedClosedSockets) {
    super(nrOfClosedSockets, totalNrOfClosedSockets, nrOfDisplayedClosedSockets);
  }

  public NrOfClosedSockets(long nrOfClosedSockets, long totalNrOfClosedSockets, long nrOfDisplayedClosedSockets, long nrOfParentClosedSockets) {
    super(nrOfClosedSockets, totalNrOfClosedSockets, nrOfDisplayedClosedSockets, nrOfParentClosedSockets);
  }

  /**
   * If oldEntry is null, the diff records an old count of 0. Entries of other types fail the cast
   * with ClassCastException.
   */
  public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
    return new NrOfClosedSocketsDiff(
      DiffEntryUtils.getDiffQuantity((NrOfClosedSockets) newEntry, (NrOfClosedSockets) oldEntry),
      (oldEntry != null) ? ((NrOfClosedSockets) oldEntry).getQuantity() : 0
      );
  }

  /**
   * Sum over all entries, for example 3 and 9 into 12. Every element must be a non-null
   * NrOfClosedSockets.
   */
  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for (ProviderEntry entry : entries) {
      resultValue += ((NrOfClosedSockets) entry).getQuantity();
    }
    return new NrOfClosedSockets(resultValue);
  }
}
