/*
 * Represents an object instance by address, type and field values; field names come from the
 * ObjectType at the same index, and resolve hands the field values to ResolveHelper.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

@Deprecated
public final class ObjectReferenceImpl extends ReferenceImpl implements ObjectReference, Resolvable {

	private static final Value[] emptyFields = new Value[0];
	private Value[] values;

	// contents methods

	public int getNrOfFields() {
		return values.length;
	}

	public String getName(int index) {
		// The cast holds because the constructor only accepts an ObjectTypeImpl, so names and
		// values line up by index.
		return ((ObjectType)getType()).getName(index);
	}

	public Value getValue(int index) {
		return values[index];
	}

	// implementation of Resolvable

	public void resolve(Map resolveMap) {
		ResolveHelper.resolve(resolveMap, values);
	}

	// constructor

	public ObjectReferenceImpl(long address, ObjectTypeImpl type, boolean isReadOnly, Value[] values) {
		super(address, type, isReadOnly);

		if (values == null || values.length == 0) {
			this.values = emptyFields;
		} else {
			this.values = (Value[]) values.clone();
		}
	}
}
