/*
 * Prints a three-way comparison of children 0 and 1 as "a <=> b", which is not Java syntax.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class CompareToOp extends NodeOp{
	
	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {

		if (mayNeedParen) {
			stream.print("(");
		}

		node.getChild(0).printOn(stream, true);
		stream.print(" <=> ");
		node.getChild(1).printOn(stream, true);
		
		if (mayNeedParen) {
			stream.print(")");
		}
	}
}
