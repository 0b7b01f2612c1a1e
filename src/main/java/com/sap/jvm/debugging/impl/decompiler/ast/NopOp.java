package com.sap.jvm.debugging.impl.decompiler.ast;

/**
 * Placeholder op that prints nothing. ScopeOp skips it and getFirstNonNop walks past it.
 */
public class NopOp extends NodeOp {
	
	@Override
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen){
		//nop op has no effect
	}

}
