package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.DoubleValue;

@Deprecated
public final class DoubleValueImpl implements DoubleValue {
	private final double value;

	// identification methods

	public String toString() {
		return "" + value;
	}

	// contents methods DoubleValue

	public double getValue() {
		return value;
	}

	// methods returning some unique, partially identifying, information about the object for easy identification

	public int hashCode() {
		long longValue = Double.doubleToLongBits(value);
		// Folds the 64 IEEE bits into an int, the same way AddressValueImpl.hashCode folds an
		// address.
		return (int) (longValue ^ (longValue >> 32));
	}

	// public methods to compare two Values

	public boolean equals(Object value) {
		// Compares the primitive values with == and matches any DoubleValue implementation.
		return value instanceof DoubleValue && getValue() == ((DoubleValue) value).getValue();
	}

	// constructor

	public DoubleValueImpl(double value) {
		this.value = value;
	}
}
