/*
 * Prints an if statement from condition child 0 and block child 1. When a third child exists, the
 * then-block's closing brace goes on its own line, followed by an else block.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class IfOp extends NodeOp {

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
	  
	  stream.print("if (");
	  node.getChild(0).printOn(stream, false);
		stream.println(") {");
		stream.startBlock();
		node.getChild(1).printOn(stream, false);
		stream.endBlock();
		if (node.getNrOfChildren() == 3) {
			stream.println("}");
			stream.println("else {");
			stream.startBlock();
			node.getChild(2).printOn(stream, false);
			stream.endBlock();
		}
		stream.println("}");
	}
}
