package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ShortValue;

@Deprecated
public final class ShortValueImpl implements ShortValue {
	private final short value;

	// identification methods

	public String toString() {
		return "" + value;
	}

	// contents methods ShortValue

	public short getValue() {
		return value;
	}

	// methods returning some unique, partially identifying, information about the object for easy identification

	public int hashCode() {
		// Sign-extended, so negative shorts give negative hashes. Equal values always give equal
		// hashes.
		return value;
	}

	// public methods to compare two Values

	public boolean equals(Object value) {
		// Matches any ShortValue implementation by value.
		return value instanceof ShortValue && getValue() == ((ShortValue) value).getValue();
	}

	// constructor

	public ShortValueImpl(short value) {
		this.value = value;
	}
}
