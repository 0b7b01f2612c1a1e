/*
 * Prints a two-operand comparison, choosing the operator or its negated form by the inherited
 * flag, so an op built with "<" and ">=" prints "a >= b" after one negate().
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class BinaryComparisonOp extends ComparisonOp {
	
	private final String operator;
	private final String negatedOperator;

	public BinaryComparisonOp(String operator, String negatedOperator, int target1, int target2) {
		super(target1, target2);
		this.operator = operator;
		this.negatedOperator = negatedOperator;
	}

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
	  
		if (mayNeedParen) {
			stream.print("(");
		}
		 
		node.getChild(0).printOn(stream, true);
		stream.print(" " + (isNegated ? negatedOperator : operator) + " ");
		node.getChild(1).printOn(stream, true);
		
		if (mayNeedParen) {
			stream.print(")");
		}
	}
}
