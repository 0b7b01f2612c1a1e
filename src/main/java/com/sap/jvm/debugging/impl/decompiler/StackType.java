/*
 * Holds the type string of one operand stack entry and whether that entry is the second slot of a
 * two-slot value.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.impl.decompiler.ast.Type;

public class StackType {

	private final String type;
	private final boolean isSecondSlot;
	
	public StackType(String type) {
		this.type = type.intern();
		this.isSecondSlot = false;
	}

	private StackType(String type, boolean isSecondSlot) {
		this.type = type;
		this.isSecondSlot = isSecondSlot;
	}
	
	// minType is ignored
	public StackType(String type, String minType) {
		this(type);
	}
	
	public Type getType() {
		return new Type(this.type);
	}

	public String getInternalType() {
		return this.type;
	}
	
	public boolean isSecondSlotType() {
		return this.isSecondSlot;
	}
	
	/**
	 * Returns a new entry with the same type marked as the second slot, leaving this one
	 * unchanged.
	 */
	public StackType getSecondSlotType() {
		return new StackType(this.type, true);
	}
}
