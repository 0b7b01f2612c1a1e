/*
 * Count of closed files that can be compared and summed. getDifference pairs the change with the
 * old count in an NrOfClosedFilesDiff. getAccumulation totals many entries into one.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfClosedFiles extends BaseQuantity implements Diffable {

  public NrOfClosedFiles(long nrOfClosedFiles) {
    super(nrOfClosedFiles);
  }

  /**
   * Further overloads hand the total, displayed and parent counts to BaseQuantity without change.
   */
  public NrOfClosedFiles(long nrOfClosedFiles, long totalNrOfClosedFiles) {
    super(nrOfClosedFiles, totalNrOfClosedFiles);
  }

  public NrOfClosedFiles(long nrOfClosedFiles, long totalNrOfClosedFiles, boolean showSign) {
    super(nrOfClosedFiles, totalNrOfClosedFiles, showSign);
  }

  public NrOfClosedFiles(long nrOfClosedFiles, long totalNrOfClosedFiles, long nrOfDisplayedClosedFiles) {
    super(nrOfClosedFiles, totalNrOfClosedFiles, nrOfDisplayedClosedFiles);
  }

  public NrOfClosedFiles(long nrOfClosedFiles, long totalNrOfClosedFiles, long nrOfDisplayedClosedFiles, long nrOfParentClosedFiles) {
    super(nrOfClosedFiles, totalNrOfClosedFiles, nrOfDisplayedClosedFiles, nrOfParentClosedFiles);
  }

  /**
   * A null old entry is treated as an old count of 0. Both arguments must be NrOfClosedFiles or
   * the casts fail.
   */
  public Difference getDifference(ProviderEntry newEntry, ProviderEntry oldEntry) {
    return new NrOfClosedFilesDiff(
      DiffEntryUtils.getDiffQuantity((NrOfClosedFiles) newEntry, (NrOfClosedFiles) oldEntry),
      (oldEntry != null) ? ((NrOfClosedFiles) oldEntry).getQuantity() : 0
      );
  }

  /**
   * Totals the quantities: 1, 4 and 6 give 11, and an empty array gives 0.
   */
  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for (ProviderEntry entry : entries) {
      resultValue += ((NrOfClosedFiles) entry).getQuantity();
    }
    return new NrOfClosedFiles(resultValue);
  }
}
