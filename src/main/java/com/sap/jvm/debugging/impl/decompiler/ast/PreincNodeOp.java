/*
 * Prints "++" before child 0, parenthesized when asked; the operand is never parenthesized.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class PreincNodeOp extends NodeOp {

	@Override
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		if(mayNeedParen)
			stream.print("(");
		stream.print("++");
		node.getChild(0).printOn(stream,false);
		if(mayNeedParen)
			stream.print(")");
	}
}
