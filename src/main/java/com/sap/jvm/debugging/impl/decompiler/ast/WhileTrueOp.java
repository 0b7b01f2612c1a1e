/*
 * Prints an endless "while (true)" loop whose only child is the indented body.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class WhileTrueOp extends NodeOp {

	@Override
	public void printOn(Node node, NodePrinter stream, boolean mayNeedParen) {
		stream.println("while (true) {");
		stream.startBlock();
		node.getChild(0).printOn(stream, false);
		stream.endBlock();
		stream.println("}");
	}

}
