package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.AddressValue;

/**
 * This class represents AddressValues that can be part of a stack trace. This
 * value represents the address of an object that can not be
 * resolved to an ObjectReference.
 */
@Deprecated
public final class AddressValueImpl implements AddressValue {

  /**
   * The address of the unknown object.
   */
  private final long address;

  /**
   * Creates a new AddressValue.
   * <p>
   * The address may not be 0.
   * 
   * @param address
   *          The address to display
   */
  public AddressValueImpl(long address) {
    // Zero is rejected. ExtendedStackTraceElementImpl therefore stores null for a zero class
    // loader address instead of building one of these.
    if (address == 0) {
      throw new IllegalArgumentException("address is " + address);
    }
    this.address = address;
  }

  /**
   * Returns a human-readeable string representation for this
   * {@link AddressValueImpl}
   * 
   * @return this {@link AddressValueImpl} as a string
   */
  public String toString() {
    // Prints the address in hex, e.g. address 7936 prints "<unknown object>@1f00". Negative
    // addresses print as 16 hex digits.
    return "<unknown object>@" + Long.toHexString(address); //$NON-NLS-1$
  }

  /**
   * Returns the address referenced by this value.
   * 
   * @return The address referenced by this value, which should be unique for
   *         object.
   */
  public long getAddress() {
    return address;
  }

  /**
   * Returns the hash code value for this new object. The current code returns
   * the xor'ed address of the unknown object as an int. The object value is
   * always the same, so the hash code should always be identical.
   * 
   * @return A hash code by xoring the first and last 4 bytes of the address of
   *         the unknown object
   * 
   */
  public int hashCode() {
    // Folds the high 32 bits into the low ones, e.g. high word 1 and low word 2 give 3. The result
    // equals Long.hashCode, because >> and >>> differ only in bits that the int cast drops.
    return (int) (address ^ (address >> 32));
  }

  /**
   * Returns true if the given object is an {@link AddressValue} too and its
   * address matches the address of this value. If the object does not implement
   * {@link AddressValue}, the method returns false.
   * 
   * @param value
   *          The value to compare this address value with
   * @return True, iff the address of this address value matches the address of
   *         the {@link AddressValue} in the otherObject, False, if the other
   *         object does not implement the {@link AddressValue} interface or if
   *         the addresses do not match
   */
  public boolean equals(Object value) {
    // Matches any AddressValue implementation, not only this class. A null argument fails
    // instanceof and gives false.
    return value instanceof AddressValue && getAddress() == ((AddressValue) value).getAddress();
  }

}
