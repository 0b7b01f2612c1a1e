/*
 * Represents an array from a monitored VM by its declared length plus a stored prefix of its
 * elements, which may be shorter; resolve passes the stored elements and the map to ResolveHelper.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ArrayReference;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

@Deprecated
public final class ArrayReferenceImpl extends ReferenceImpl implements ArrayReference, Resolvable {

	private final int length; // actual length of the array; may be larger than values.length if not all elements are stored

	static private final Value[] noValues = new Value[0];
	private final Value[] values;

	// contents methods

	public int getLength() {
		return length;
	}

	public int getNrOfStoredValues() {
		return values.length;
	}

	/**
	 * With length 10 and three stored values, index 2 returns a stored value, index 5 returns the
	 * unknown placeholder, and index 10 or -1 throws.
	 */
	public Value getValue(int index) {
		if (index<0 || index>=length) {
			throw new IndexOutOfBoundsException();
		}
		if (index<values.length) {
			return values[index];
		} else {
			return UnknownValueImpl.getUnknownValue();
		}
	}

	// implementation of Resolvable

	public void resolve(Map resolveMap) {
		ResolveHelper.resolve(resolveMap, values);
	}

	// constructor

	public ArrayReferenceImpl(long address, ArrayTypeImpl type, boolean isReadOnly, int length, Value[] values) {
		super(address, type, isReadOnly);

		if (length<0) {
			throw new IllegalArgumentException("length < 0");
		}
		this.length = length;

		if (values == null || values.length == 0) {
			this.values = noValues;
		} else {
			// Equal lengths are allowed, but a stored prefix longer than the declared array length
			// is rejected.
			if (values.length > length) {
				throw new IllegalArgumentException("values.length > length");
			}
			this.values = (Value[]) values.clone();
		}
	}
}
