package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.AddressValue;

/**
 * An address value for an object whose type could not be resolved. It is never 0, because the
 * constructor rejects 0; elsewhere 0 means "no address".
 */
@Deprecated
public final class AddressValueImpl implements AddressValue {
	private final long address;

	// identification methods

	public String toString() {
		// Prints the address in hex without a 0x prefix, e.g. 255 gives "<unknown object>@ff".
		return "<unknown object>@" + Long.toHexString(address);
	}

	// contents methods AddressValue

	public long getAddress() {
		return address;
	}

	// methods returning some unique, partially identifying, information about the object for easy identification

	public int hashCode() {
		// fold the upper 32 bits into the lower 32 bits
		return (int) (address ^ (address >> 32));
	}

	// public methods to compare two Values

	public boolean equals(Object value) {
		// Equal to any AddressValue with the same address, not only to instances of this class.
		return value instanceof AddressValue && getAddress() == ((AddressValue) value).getAddress();
	}

	// constructor

	public AddressValueImpl(long address) {
		if (address == 0) {
			throw new IllegalArgumentException("address is 0");
		}
		this.address = address;
	}
}
