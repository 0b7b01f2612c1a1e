/*
 * Prints child 0 as a braced, indented block on lines of its own; the node to replace and the
 * source bytecode indices are only stored and returned.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import java.util.ArrayList;

public class SideEffectOp extends NodeOp {
	private final Node toReplace;
	private final ArrayList<Integer> sourceBcis;
	
	public SideEffectOp(Node toReplace,ArrayList<Integer> sourceBcis) {
		this.toReplace=toReplace;
		this.sourceBcis=sourceBcis;
	}

	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen){
		stream.ensureLineStart();
		stream.println("{");
		stream.startBlock();
		node.getChild(0).printOn(stream,true);
		stream.ensureLineStart();
		stream.endBlock();
		stream.println("}");
	}

	public Node getToReplaceNode() {
		return toReplace;
	}

	public ArrayList<Integer> getSourceBics() {
		return sourceBcis;
	}

}
