/*
 * Pairs an object count with its maximum and orders such entries by the count, while the maximum
 * stays available through getMaxValue.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * A {@link Quantity} holding a value together with its maximum.
 */
public class NrOfObjectsMax implements Quantity {
  private long value;
  private long maxValue;
  public NrOfObjectsMax(long value, long maxValue) {
    // Checked only when the JVM runs with assertions enabled; otherwise a value above the maximum
    // is stored as given.
    assert value <= maxValue;
    this.value = value;
    this.maxValue = maxValue;
  }
  public long getValue() {
    return value;
  }
  public long getMaxValue() {
    return maxValue;
  }
  @Override
  public int compareTo(ProviderEntry other, EntryContext context) {
    // Throws ClassCastException if other is not an NrOfObjectsMax.
    NrOfObjectsMax otherUsage = (NrOfObjectsMax) other;
    long diffQuantity = this.getQuantity() - otherUsage.getQuantity();
    if (diffQuantity != 0) {
      // The long difference is reduced to -1 or 1 instead of being cast to int.
      return diffQuantity < 0 ? -1 : 1;
    } else {
      return this.value < otherUsage.value ? -1 : this.value > otherUsage.value ? 1 : 0;
    }
  }
  @Override
  public long getQuantity() {
    return this.value;
  }

}
