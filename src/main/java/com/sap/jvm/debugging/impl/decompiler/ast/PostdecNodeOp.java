/*
 * Prints child 0 followed by "--", parenthesized when asked; the operand is never parenthesized.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class PostdecNodeOp extends NodeOp {
	
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		if(mayNeedParen)
			stream.print("(");
		node.getChild(0).printOn(stream,false);
		stream.print("--");
		if(mayNeedParen)
			stream.print(")");
	}
}
