/*
 * Immutable holder that pairs a variable's name and declared type name with its value handle; the
 * getters return the constructor arguments unchanged.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

/**
 * A named value of a frame: a local variable, "this", a monitor, a return value or an evaluated
 * expression, with the name of its declared type.
 */
public final class VariableHandleImpl implements VariableHandle {

	private final String name;
	private final ValueHandle value;
	private final String typeName;

	/**
	 * No argument is checked, so null values are stored and returned as given.
	 */
	public VariableHandleImpl(String name, ValueHandle value, String typeName) {
		this.name = name;
		this.value = value;
		this.typeName = typeName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ValueHandle getValue() {
		return value;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}
}
