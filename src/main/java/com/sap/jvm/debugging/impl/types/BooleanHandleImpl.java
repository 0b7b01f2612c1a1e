/*
 * Holds a boolean value locally, with no remote object behind it; its type name is "boolean".
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.BooleanHandle;

public final class BooleanHandleImpl extends AbstractPrimitiveValueHandle implements BooleanHandle {

	private final boolean value;
	
	public BooleanHandleImpl(boolean value) {
		this.value = value;
	}
	
	public boolean get() {
		return value;
	}
	
	public String getTypeName() {
		return Boolean.TYPE.getName();
	}
}
