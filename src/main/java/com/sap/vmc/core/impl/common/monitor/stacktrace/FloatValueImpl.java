package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.FloatValue;

@Deprecated
public final class FloatValueImpl implements FloatValue {
	private final float value;

	// identification methods

	public String toString() {
		return "" + value;
	}

	// contents methods FloatValue

	public float getValue() {
		return value;
	}

	// methods returning some unique, partially identifying, information about the object for easy identification

	public int hashCode() {
		// The 32-bit IEEE pattern fits an int directly, so no folding is needed as in
		// DoubleValueImpl.
		return Float.floatToIntBits(value);
	}

	// public methods to compare two Values

	public boolean equals(Object value) {
		// Matches any FloatValue implementation by value.
		return value instanceof FloatValue && getValue() == ((FloatValue) value).getValue();
	}

	// constructor

	public FloatValueImpl(float value) {
		this.value = value;
	}
}
