package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ByteValue;

@Deprecated
public final class ByteValueImpl implements ByteValue {
	private final byte value;

	// identification methods

	public String toString() {
		return "" + value;
	}

	// contents methods ByteValue

	public byte getValue() {
		return value;
	}

	// methods returning some unique, partially identifying, information about the object for easy identification

	public int hashCode() {
		// The byte is sign-extended, so -1 hashes to -1. Equal values always give equal hashes.
		return value;
	}

	// public methods to compare two Values

	public boolean equals(Object value) {
		// Matches any ByteValue implementation by value, not only this class.
		return value instanceof ByteValue && getValue() == ((ByteValue) value).getValue();
	}

	// constructor

	public ByteValueImpl(byte value) {
		this.value = value;
	}
}
