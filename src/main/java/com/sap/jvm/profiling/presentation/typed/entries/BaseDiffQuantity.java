package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A base class for diff quantities.
 * 
 * This class provides convenience methods for accessing the sub columns of the diff quantities. 
 * A difference can be represented as a structure containing the following values:
 * <ul>
 *  <li>diff, the absolute difference</li>
 *  <li>base, the base value before the change</li>
 *  <li>new, the new value after the change</li>
 * </ul>
 * 
 * All quantity entries having a base value can be derived easily from this BaseDiffQuantity. 
 * 
 */
public abstract class BaseDiffQuantity implements Difference {
  /**
   * diff is the new value minus the base. The new value is rebuilt as diff + base: diff 5 and base
   * 10 give 15.
   */
  private final long diff;
  private final long base;
  
  public BaseDiffQuantity(long diff, long base) {
    this.diff = diff;
    this.base = base;
  }

  /**
   * Creates a plain entry holding the given value.
   */
  protected abstract ProviderEntry create(long base);
  
  public long getDiff() {
    return diff;
  }
  
  public long getBase() {
    return base;
  }
  
  /**
   * Written as diff, then base. A reader must read the two values back in this order.
   */
  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt64(diff);
    writer.writeInt64(base);
  }

  public int compareTo(ProviderEntry other, EntryContext context) {
    BaseDiffQuantity otherQuantity = (BaseDiffQuantity)other;
    // Orders by the difference alone and ignores the base. Explicit comparison avoids the overflow
    // that subtracting two longs could cause. Throws ClassCastException if other is not a
    // BaseDiffQuantity.
    return (this.diff < otherQuantity.diff) ? -1 : (this.diff > otherQuantity.diff) ? 1 : 0;
  }

  public ProviderEntry getSubColumnEntry(int subColId) {
    if (subColId == 0) {
      return this;
    } else if (subColId == 1) {
      return this.getOldValue();
    } else if (subColId == 2) {
      return this.getNewValue();
    } 
    throw new IllegalArgumentException("subColId must be in range 0..2");
  }

  /**
   * A zero difference counts as null even when the base is nonzero.
   */
  public boolean isNull() {
    return diff == 0;
  }

  public ProviderEntry getOldValue() {
    return create(this.base);
  }

  public ProviderEntry getNewValue() {
    return create(diff + base); 
  }
}
