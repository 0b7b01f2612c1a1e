/*
 * Prints a bare "return"; children are never printed.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ReturnOp extends NodeOp {

	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen){
		stream.print("return");
	}

}
