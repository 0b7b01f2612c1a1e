/*
 * Holds a value with its maximum; the quantity is the value, the progress is value divided by
 * maximum, and compareTo orders by value first, then by progress.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class Progress
  implements Quantity
{
  private long value;
  private long maxValue;
  
  public Progress(long value, long maxValue)
  {
    // Checked only when assertions are enabled, so a value above the maximum can still be stored.
    assert(value <= maxValue);
    this.value = value;
    this.maxValue = maxValue;
  }
  
  public long getValue()
  {
    return this.value;
  }
  
  public long getMaxValue()
  {
    return this.maxValue;
  }
  
  public double getProgress()
  {
    // A zero maxValue gives NaN for a zero value and an infinite result otherwise.
    return ((double) this.value / (double) this.maxValue);
  }
  
  public int compareTo(ProviderEntry other, EntryContext context)
  {
    Progress otherUsage = (Progress) other;
    
    long diffQuantity = this.getQuantity() - otherUsage.getQuantity();
    if (diffQuantity != 0)
    {
      return diffQuantity < 0 ? -1 : 1;
    }
    
    // Example: 5 of 10 and 5 of 20 tie on quantity, then 0.5 against 0.25 makes this one larger
    // and returns 1.
    double progress = this.getProgress();
    double otherProgress = otherUsage.getProgress();
    
    return progress < otherProgress ? -1 : progress > otherProgress ? 1 : 0;
  }
  
  public long getQuantity()
  {
    return this.value;
  }
}
