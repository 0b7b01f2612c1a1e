package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.CharValue;

@Deprecated
public final class CharValueImpl implements CharValue {
	private final char value;

	// identification methods

	public String toString() {
		// Yields the character itself, not its numeric code, e.g. 'A' prints as "A".
		return "" + value;
	}

	// contents methods CharValue

	public char getValue() {
		return value;
	}

	// methods returning some unique, partially identifying, information about the object for easy identification

	public int hashCode() {
		// Widened without sign, so the hash is the code unit, from 0 to 65535.
		return value;
	}

	// public methods to compare two Values

	public boolean equals(Object value) {
		return value instanceof CharValue && getValue() == ((CharValue) value).getValue();
	}

	// constructor

	public CharValueImpl(char value) {
		this.value = value;
	}
}
