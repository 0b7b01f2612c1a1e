package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.DoubleValue;

/**
 * This class represents a double values.
 * <p>
 * This class is immutable.
 */
@Deprecated
public final class DoubleValueImpl implements DoubleValue {

  /**
   * The value having been transmitted to a double.
   */
  private final double value;

  /**
   * Creates a new {@link DoubleValueImpl} with the given double values
   * transmitted to a double.
   * 
   * @param value
   *          the value represented by the new {@link DoubleValueImpl}.
   * @see DoubleValue
   */
  public DoubleValueImpl(double value) {
    this.value = value;
  }

  /**
   * Returns a human-readable string representation for this
   * {@link DoubleValueImpl}.
   * 
   * @return this {@link DoubleValueImpl} as a string
   */
  public String toString() {
    return "" + value; //$NON-NLS-1$
  }

  /**
   * Returns the double value of this {@link DoubleValue}.
   * 
   * @return the double value of this {@link DoubleValue}.
   */
  public double getValue() {
    return value;
  }

  /**
   * Returns the hash code value for this new object. The value is converted
   * with doubleToLongBits and the higher and lower 32 bits of the resulting
   * long are xor'ed. So the hash code should be identical, if
   * the values of two objects are identical.
   * 
   * @return A hash code value for this object
   */
  public int hashCode() {
    // doubleToLongBits maps every NaN to one bit pattern, so all NaNs hash alike. The whole
    // computation equals Double.hashCode.
    long bits = Double.doubleToLongBits(value);
    // Folds the high 32 bits into the low ones. >> and >>> give the same result once the value is
    // cast to int.
    return (int) (bits ^ (bits >> 32));
  }

  /**
   * Returns true if the given object is a {@link DoubleValue} too and the
   * underlying double values are equal. If not the method returns false.
   * 
   * @param value
   *          The value to compare this {@link DoubleValue} with
   * @return True, iff the underlying double values are equal, False, if the
   *         other object is not a {@link DoubleValue} or does not match
   */
  public boolean equals(Object value) {
    // Primitive == applies here: 0.0 and -0.0 compare equal, and NaN never equals anything, itself
    // included.
    return value instanceof DoubleValue && getValue() == ((DoubleValue) value).getValue();
  }
}
