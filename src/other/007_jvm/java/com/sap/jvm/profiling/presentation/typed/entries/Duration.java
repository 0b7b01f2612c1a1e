package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Class that encapsulates a duration value using the type specific abstraction layer.
 */
public class Duration extends BaseQuantity implements Diffable {
  /**
   * Creates a new instance of {@link Duration}.
   * 
   * @param duration  the duration
   */
  public Duration(long duration) {
    super(duration);
  }

  /**
   * Creates a new instance of {@link Duration} where the given totalDuration is displayed as
   * 100% and the given duration as a fraction of the totalDuration.
   * 
   * @param duration      the duration
   * @param totalDuration the total duration
   */
  public Duration(long duration, long totalDuration) {
    // The percentage is duration / totalDuration: 50 of 200 gives 0.25.
    super(duration, totalDuration);
  }

  public Difference getDifference(ProviderEntry newEntry,
      ProviderEntry oldEntry) {
    // A missing entry counts as 0, and the old quantity becomes the base. New 30 and old 20 give a
    // difference of 10 with a base of 20.
    return new DurationDiff(DiffEntryUtils.getDiffQuantity((Duration)newEntry, (Duration)oldEntry), (oldEntry != null) ? ((Duration)oldEntry).getQuantity() : 0);
  }

  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for(ProviderEntry entry : entries) {
      resultValue += ((Duration)entry).getQuantity();
    }
    // The sum carries no total, so the accumulated Duration has no percentage. An empty array
    // gives 0.
    return new Duration(resultValue);
  }
}
