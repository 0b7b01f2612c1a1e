package com.sap.vmc.core.monitor.trace;

/**
 * Age range for tracing the statistics of the JVM's heap. An age range denotes
 * the range of generations from which objects will be traced or counted.
 * <p>
 * The range consists of a lower limit for the age range of the objects and an
 * upper limit. In general, the age of objects for the generations are
 * increasing with the age of the GC generation to which they belong.
 * <p>
 * If both limits are equal then the range addresses only one particular
 * generation.
 */
@Deprecated
public class AgeRange {

  /**
   * Maximum age of objects.
   */
  public static final int MAX_AGE = Integer.MAX_VALUE;

  /**
   * Lower limit of objects to be examined.
   */
  private final int lower;

  /**
   * Upper limit of objects to be examined.
   */
  private final int upper;

  /**
   * Creates a new age range for the specified range. Numeration of ages are
   * ordered: older objects get larger numerical values of their age.
   * 
   * @param lower
   *          The lower limit of objects to be included into the monitoring.
   * @param upper
   *          The upper limit of objects to be included into the monitoring.
   * 
   * @throws IllegalArgumentException
   *           The format of an age range is [lower, upper]. And both values must
   *           be positive or zero. The upper limit must be equal or larger than
   *           the lower limit. Otherwise, an illegal argument exception will be
   *           thrown.
   */
  public AgeRange(int lower, int upper) {
    // Checking lower alone is enough: with upper at least lower, enforced below, both limits end
    // up non-negative.
    if (lower < 0) {
      throw new IllegalArgumentException("'lower' (" + lower + ") is < 0");
    }
    // Equal limits pass, which gives a range that covers a single generation, for example new
    // AgeRange(2, 2).
    if (upper < lower) {
      throw new IllegalArgumentException("'lower' (" + lower + ") is > "
          + "'upper' (" + upper + ")");
    }
    this.lower = lower;
    this.upper = upper;
  }

  /**
   * Gets the lower limit of the age range.
   * 
   * @return The lower limit of the age range.
   */
  public int getLowerLimit() {
    return lower;
  }

  /**
   * Gets the upper limit of the age range.
   * 
   * @return The upper limit of the age range.
   */
  public int getUpperLimit() {
    return upper;
  }

  /**
   * Compares two objects of class <code>AgeRange</code>. They are equal if and
   * only if the limit values are equal.
   */
  public boolean equals(Object obj) {
    // Compares exact classes rather than using instanceof, so a subclass instance never equals an
    // AgeRange and equals stays symmetric.
    if ((obj != null) && obj.getClass().equals(AgeRange.class)) {
      final AgeRange tmpRange = (AgeRange) obj;
      return (tmpRange.lower == this.lower) && (tmpRange.upper == this.upper);
    }
    return false;
  }

  /**
   * Computes the hash code of an object of class <code>AgeRange</code>. The
   * properties used for the hash code are the limit values.
   */
  public int hashCode() {
    // XOR of the limits. Equal ranges always hash alike, but distinct ranges can collide: (0, 3)
    // and (1, 2) both hash to 3, and every single-generation range such as (5, 5) hashes to 0.
    return this.lower ^ this.upper;
  }

  /**
   * Computes the string of an object of class <code>AgeRange</code>.
   */
  public String toString() {
    return "AgeRange [lower=" + lower + ", upper=" + upper + "]";
  }
}
