/*
 * Prints a bare "break"; the target offset is kept for getTarget and does not appear in the
 * output.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class BreakOp extends NodeOp{

	private final int target;
	
	public BreakOp(final int target) {
		this.target = target;
	}
	
	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
		stream.print("break");
	}
	
	public int getTarget() {
		return target;
	}
}
