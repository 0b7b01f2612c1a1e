/*
 * Prints a conditional expression whose condition is child 0 followed by the test name, with
 * children 1 and 2 as the branches; all three children may be parenthesized.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class OneParameterTestOp extends NodeOp {
	private final String testName;
	
	public OneParameterTestOp(String testName){
		this.testName=testName;
	}

	@Override
	public void printOn(Node node, NodePrinter stream,boolean mayNeedParen) {
		if(mayNeedParen)
			stream.print("(");
		node.getChild(0).printOn(stream,true);
		stream.print(" "+testName);
		stream.print(" ? ");
		node.getChild(1).printOn(stream,true);
		stream.print(" : ");
		node.getChild(2).printOn(stream,true);
		if(mayNeedParen)
			stream.print(")");
	}

}
