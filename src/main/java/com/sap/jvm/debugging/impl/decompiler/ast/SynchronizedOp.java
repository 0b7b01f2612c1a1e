/*
 * Prints child 0 as the lock expression and child 1 as the block body; the slot is only stored.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class SynchronizedOp extends NodeOp {
	private final int slot;
	
	public SynchronizedOp(int slot) {
		this.slot=slot;
	}
	
	public int getSlot() {
		return slot;
	}

	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen){
		stream.print("synchronized (");
		node.getChild(0).printOn(stream,false);
		stream.println(") {");
		stream.startBlock();
		node.getChild(1).printOn(stream,false);
		stream.endBlock();
		stream.println("}");
	}

}
