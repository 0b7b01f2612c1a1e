/*
 * Prints only child 0 and adds nothing of its own.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class JsrOp extends NodeOp {

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
		node.getChild(0).printOn(stream, false);
	}
}
