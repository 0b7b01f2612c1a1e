package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.Reference;
import com.sap.vmc.core.monitor.stacktrace.Type;

// general stacktrace classes

@Deprecated
public abstract class ReferenceImpl implements Reference {

	private final Type type;
	private final long address;
	private final boolean isReadOnly;

	// contents methods Reference

	public Type getType() {
		return type;
	}
	public long getAddress() {
		return address;
	}
	public boolean isReadOnly() {
		return isReadOnly;
	}

	// identification methods

	public String toString() {
		StringBuffer result = new StringBuffer();
		// Null is impossible here because the constructor rejects a null type.
		result.append(type.getName());                 // the name of the type stands in for the real class of the object
		result.append("@");
		result.append(Long.toHexString(address));

		return result.toString();
	}

	// constructor that is used by all types of References

	protected ReferenceImpl(long address, Type type, boolean isReadOnly) {
		// 0 is rejected so that every reference has a real address, which toString prints in hex,
		// e.g. 4096 as "@1000".
		if (address == 0) {
			throw new IllegalArgumentException("address is 0");
		}
		// Required because toString calls type.getName().
		if (type == null) {
			throw new NullPointerException("type is null");
		}

		this.address = address;
		this.type = type;
		this.isReadOnly = isReadOnly;
	}
}
