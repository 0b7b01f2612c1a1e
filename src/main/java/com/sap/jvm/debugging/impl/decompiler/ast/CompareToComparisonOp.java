/*
 * Prints a comparison whose sides come from the grandchildren: child 0 is a comparison node whose
 * children 0 and 1 become the operands, so "a <=> b" tested with "<" prints "a < b"; negation
 * swaps in the other operator.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class CompareToComparisonOp extends ComparisonOp {

	private final String operator;
	private final String negatedOperator;

	public CompareToComparisonOp(String operator, String negatedOperator, int target1, int target2) {
		super(target1, target2);
		this.operator = operator;
		this.negatedOperator = negatedOperator;
	}

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
	  
		if (mayNeedParen) {
			stream.print("(");
		}
		 
		final Node child = node.getChild(0);
		child.getChild(0).printOn(stream, true);
		stream.print(" " + (isNegated ? negatedOperator : operator) + " ");
		child.getChild(1).printOn(stream, true);
		
		if (mayNeedParen) {
			stream.print(")");
		}
	}
}
