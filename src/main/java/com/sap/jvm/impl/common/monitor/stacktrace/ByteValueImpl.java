package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ByteValue;

/**
 * This class represents a byte values.
 * <p>
 * This class is immutable.
 */
@Deprecated
public final class ByteValueImpl implements ByteValue {

  /**
   * The integral value having been converted into a byte.
   */
  private final byte value;

  /**
   * Creates a new {@link ByteValueImpl} with the byte representation of the
   * integral value.
   * 
   * @param value
   *          integral value transmitted to a byte.
   * @see ByteValue
   */
  public ByteValueImpl(byte value) {
    this.value = value;
  }

  /**
   * Returns a human-readable string representation for this
   * {@link ByteValueImpl}.
   * 
   * @return this {@link ByteValueImpl} as a string
   */
  public String toString() {
    // Prints signed decimal, so byte 0xFF prints "-1".
    return "" + value; //$NON-NLS-1$
  }

  /**
   * Returns the byte representation of this {@link ByteValue}.
   * 
   * @return the byte representation of this {@link ByteValue}.
   */
  public byte getValue() {
    return value;
  }

  /**
   * Returns the hash code value for this new object. The hash code is set to
   * the integer representation of the byte. So the hash code should be
   * identical, if the values of two objects are identical.
   * 
   * @return A hash code value for this object
   */
  public int hashCode() {
    // Sign-extended, so byte -1 hashes to -1, not 255. Equal bytes always give equal hashes.
    return value;
  }

  /**
   * Returns true if the given object is a {@link ByteValue} too and the
   * underlying byte values are equal. If not the method returns false.
   * 
   * @param value
   *          The value to compare this {@link ByteValue} with
   * @return True, iff the underlying byte values are equal, False, if the other
   *         object is not an {@link ByteValue} or does not match
   */
  public boolean equals(Object value) {
    // Matches any ByteValue implementation. A null argument fails instanceof and gives false.
    return value instanceof ByteValue && getValue() == ((ByteValue) value).getValue();
  }

}
