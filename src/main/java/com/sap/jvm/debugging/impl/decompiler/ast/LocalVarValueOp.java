/*
 * Prints a local variable read by the name found for the node's bytecode index and slot. The
 * node's type comes from the variable table entry when one is passed, and from the given type
 * otherwise.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.LocalVariableTableEntry;

public class LocalVarValueOp extends NodeOp {
	
	protected final int slot;
	
	public LocalVarValueOp(final LocalVariableTableEntry entry, final Type type, final int local) {
		super(entry != null ? new Type(entry.type) : type);
		this.slot = local;
	}

	public int getSlot() {
		return slot;
	}
	
	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
		stream.print(stream.getMethod().getVariableName(node.getBci(), slot));
	}
}
