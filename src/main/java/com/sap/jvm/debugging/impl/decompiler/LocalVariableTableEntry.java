/*
 * All fields are public and final, so an entry cannot change after construction.
 */
package com.sap.jvm.debugging.impl.decompiler;

/**
 * One entry of a method's local variable table: the variable in the given slot is named name and
 * has the type descriptor type for the bytecode range [startPc, startPc + length).
 */
public class LocalVariableTableEntry {

	public final int startPc;
	public final int length;
	public final String name;
	public final String type;
	public final int slot;

	public LocalVariableTableEntry(int startPc, int length, String name, String type, int slot) {
		this.startPc = startPc;
		// length counts bytes of code and the end is exclusive: startPc 4 with length 10 covers
		// bci 4 through 13.
		this.length = length;
		this.name = name;
		this.type = type;
		this.slot = slot;
	}
}
