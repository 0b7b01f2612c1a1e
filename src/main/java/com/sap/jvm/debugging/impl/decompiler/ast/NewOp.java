/*
 * Prints "new" followed by the type name, ignoring the parenthesis flag and any children.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class NewOp extends NodeOp {
	
	public NewOp(final Type type) {
		super(type);
	}

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
		stream.print("new " + getType().toString());
	}
}
