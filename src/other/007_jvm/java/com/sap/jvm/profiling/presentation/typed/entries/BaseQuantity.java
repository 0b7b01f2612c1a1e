package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Base quantity class that implements quantity related methods
 */
public class BaseQuantity implements Quantity {
  /**
   * For the three reference totals below, -1 means "not given". The has*Percentage methods test
   * for >= 0, so 0 counts as given.
   */
  private final long quantity;
  private final long totalQuantity;
  private final long displayedQuantity;
  private final long parentQuantity;
  private final boolean showSign;
  private final boolean asPercentageOfMax;
  
  /**
   * Creates a new {@link BaseQuantity} without any percentage value specified.
   * 
   * @param quantity           the quantity to display
   */
  public BaseQuantity(long quantity) {
    this.quantity = quantity;
    // No reference totals are set, so every has*Percentage method returns false.
    this.totalQuantity = -1;
    this.displayedQuantity = -1;
    this.parentQuantity = -1;
    this.showSign = false;
    this.asPercentageOfMax = false;
  }
  
  /**
   * Creates a new {@link BaseQuantity} without any percentage value specified.
   * The given boolean flag specifies if the default percentage calculation
   * which relates the specified quantity to the maximum quantity value of all 
   * elements is allowed or should not be allowed.
   * 
   * @param quantity           the quantity to display
   * @param asPercentageOfMax  true if the percentage relative to the maximum is allowed
   */
  public BaseQuantity(long quantity, boolean asPercentageOfMax) {
    this.quantity = quantity;
    this.totalQuantity = -1;
    this.displayedQuantity = -1;
    this.parentQuantity = -1;
    this.showSign = false;
    this.asPercentageOfMax = asPercentageOfMax;
  }
  
  /**
   * Creates a new {@link BaseQuantity} object
   * 
   * @param quantity           the quantity to display
   * @param totalQuantity      the total quantity over all displayed rows
   */
  public BaseQuantity(long quantity, long totalQuantity) {
    this.quantity = quantity;
    this.totalQuantity = totalQuantity;
    this.displayedQuantity = -1;
    this.parentQuantity = -1;
    this.showSign = false;
    this.asPercentageOfMax = false;
  }
  
  /**
   * Creates a new {@link BaseQuantity} object
   * 
   * @param quantity           the quantity to display
   * @param totalQuantity      the total quantity over all displayed rows
   * @param showSign           true if sign of the quantity should be displayed
   */
  public BaseQuantity(long quantity, long totalQuantity, boolean showSign) {
    this.quantity = quantity;
    this.totalQuantity = totalQuantity;
    this.displayedQuantity = -1;
    this.parentQuantity = -1;
    this.showSign = showSign;
    this.asPercentageOfMax = false;
  }
  
  /**
   * Creates a new {@link BaseQuantity} object
   *  
   * @param quantity           the quantity to display
   * @param totalQuantity      the total quantity over all displayed rows
   * @param displayedQuantity  the total quantity of the displayed rows
   */
  public BaseQuantity(long quantity, long totalQuantity, long displayedQuantity) {
    this.quantity = quantity;
    this.totalQuantity = totalQuantity;
    this.displayedQuantity = displayedQuantity;
    this.parentQuantity = -1;
    this.showSign = false;
    this.asPercentageOfMax = false;
  }

  /**
   * Creates a new {@link BaseQuantity} object
   * 
   * @param quantity           the quantity to display
   * @param totalQuantity      the total quantity over all displayed rows
   * @param displayedQuantity  the total quantity of the rows at the current level
   * @param parentQuantity     the total quantity of e.g. the thread or method
   */
  public BaseQuantity(long quantity, long totalQuantity, long displayedQuantity, long parentQuantity) {
    this.quantity = quantity;
    this.totalQuantity = totalQuantity;
    this.displayedQuantity = displayedQuantity;
    this.parentQuantity = parentQuantity;
    this.showSign = false;
    this.asPercentageOfMax = false;
  }
  
  public long getQuantity() {
    return this.quantity;
  }
  
  public long getTotalQuantity() {
    return this.totalQuantity;
  }
  
  public long getDisplayedQuantity() {
    return this.displayedQuantity;
  }
  
  public long getParentQuantity() {
    return this.parentQuantity;
  }

  public boolean asPercentageOfMax() {
    return this.asPercentageOfMax;
  }
  
  public boolean hasTotalPercentage() {
    return this.totalQuantity >= 0;
  }
  
  public boolean hasDisplayedPercentage() {
    return this.displayedQuantity >= 0;
  }

  public boolean hasParentPercentage() {
    return this.parentQuantity >= 0;
  }

  /**
   * Looks only at the total quantity. A displayed or parent quantity on its own does not make this
   * true.
   */
  public synchronized boolean hasPercentage() {
    return totalQuantity >= 0;
  }
  
  /**
   * Prefers the parent percentage, then the displayed percentage, then the total percentage.
   */
  public double getPercentage() {
    // A reference counts as set when it is >= 0. When none is set, this falls through to the total
    // percentage with a -1 total.
    if (this.parentQuantity >= 0) {
      return getParentPercentage();
    } else if (this.displayedQuantity >= 0) {
      return getDisplayedPercentage();
    }
    return getTotalPercentage();
  }
  
  public double getTotalPercentage() {
    // Returns a fraction, not a percent: quantity 25 and total 200 give 0.125. A zero total yields
    // 0.0 rather than dividing by zero.
    if (this.totalQuantity == 0) {
      return 0.0;
    } else {
      // Math.abs makes a negative quantity, such as a difference, give a positive share.
      return (double)Math.abs(quantity) / (double)totalQuantity;
    }
  }
  
  public double getDisplayedPercentage() {
    if (this.displayedQuantity == 0) {
      return 0;
    } else {
      return (double)Math.abs(quantity) / (double)displayedQuantity;
    }
  }
  
  public double getParentPercentage() {
    if (this.parentQuantity == 0) {
      return 0;
    } else {
      return (double)Math.abs(quantity) / (double)parentQuantity;
    }
  }
  
  public boolean showSign() {
    return this.showSign;
  }

  /**
   * Explicit comparison avoids long overflow from subtraction. Only the quantity is compared; the
   * percentage references are ignored. The cast throws if other is not a BaseQuantity.
   */
  public int compareTo(ProviderEntry other, EntryContext context) {
    BaseQuantity otherQuantity = (BaseQuantity)other;
    return (this.quantity < otherQuantity.quantity) ? -1 : (this.quantity > otherQuantity.quantity) ? 1 : 0;
  }
}
