/*
 * Prints child 0 ? child 1 : child 2, each operand allowed parentheses and the whole wrapped when
 * asked.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class TernaryOperatorOp extends NodeOp {
	
	public TernaryOperatorOp(Type type) {
		super(type);
	}
	
	@Override
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		if(mayNeedParen)
			stream.print("(");
		node.getChild(0).printOn(stream,true);
		stream.print(" ? ");
		node.getChild(1).printOn(stream,true);
		stream.print(" : ");
		node.getChild(2).printOn(stream,true);
		if(mayNeedParen)
			stream.print(")");
	}
}
