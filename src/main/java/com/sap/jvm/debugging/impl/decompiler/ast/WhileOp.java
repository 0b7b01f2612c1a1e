/*
 * Prints a while loop, with child 0 as the condition and child 1 as the body, which is indented
 * inside a block.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class WhileOp extends NodeOp 
{
	@Override
	public void printOn(Node node, NodePrinter stream, boolean mayNeedParen) 
	{
		stream.print("while (");
		node.getChild(0).printOn(stream, false);
		stream.println(") {");
		stream.startBlock();
		node.getChild(1).printOn(stream, false);
		stream.endBlock();
		stream.println("}");
	}
}
