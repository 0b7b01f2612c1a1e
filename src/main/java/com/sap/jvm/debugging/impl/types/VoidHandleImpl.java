/*
 * Handle for the void type, whose type name comes from void.class and is "void".
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.VoidHandle;

/**
 * Internal implementation of void handle.
 */
public final class VoidHandleImpl extends AbstractPrimitiveValueHandle implements VoidHandle {

	public String getTypeName() {
		return void.class.getName();
	}

}
