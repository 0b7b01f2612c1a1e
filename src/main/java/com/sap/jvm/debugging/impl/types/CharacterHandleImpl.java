/*
 * Holds a char value locally, with no remote object behind it; its type name is "char".
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.CharacterHandle;

public final class CharacterHandleImpl extends AbstractPrimitiveValueHandle implements CharacterHandle {

	private final char value;

	public CharacterHandleImpl(char value) {
		this.value = value;
	}
	
	public char get() {
		return value;
	}
	
	public String getTypeName() {
		return Character.TYPE.getName();
	}
}
