package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.CharValue;

/**
 * This class represents a char values.
 * <p>
 * This class is immutable.
 */
@Deprecated
public final class CharValueImpl implements CharValue {

  /**
   * The represented char value.
   */
  private final char value;

  /**
   * Constructs a new {@link CharValueImpl} from the char value.
   * 
   * @param value
   *          the char value represented by the new {@link CharValueImpl}.
   * @see CharValue
   */
  public CharValueImpl(char value) {
    this.value = value;
  }

  /**
   * Returns a human-readable string representation for this
   * {@link CharValueImpl}.
   * 
   * @return this {@link CharValueImpl} as a string
   */
  public String toString() {
    // Prints the character itself, not its numeric code: 'A' prints "A".
    return "" + value; //$NON-NLS-1$
  }

  /**
   * Returns the char representation of this {@link CharValue}.
   * 
   * @return the char representation of this {@link CharValue}.
   */
  public char getValue() {
    return value;
  }

  /**
   * Returns the hash code value for this new object. The hash code is set to
   * the integer representation of the char. So the hash code should be
   * identical, if the values of two objects are identical.
   * 
   * @return A hash code value for this object
   */
  public int hashCode() {
    // Widened without sign extension, so the hash is the code unit 0–65535, e.g. 'A' gives 65.
    return value;
  }

  /**
   * Returns true if the given object is a {@link CharValue} too and the
   * underlying char values are equal. If not the method returns false.
   * 
   * @param value
   *          The value to compare this {@link CharValue} with
   * @return True, iff the underlying char values are equal, False, if the other
   *         object is not a {@link CharValue} or does not match
   */
  public boolean equals(Object value) {
    // Matches any CharValue implementation. A null argument fails instanceof and gives false.
    return value instanceof CharValue && getValue() == ((CharValue) value).getValue();
  }

}
