/*
 * Models a comparison with one operand, printed as the operand followed by an operator text such
 * as "== 0". The negated text is used when the inherited isNegated flag is set. Simplification
 * rewrites zero tests on boolean operands before the superclass simplification runs.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class UnaryComparisonOp extends ComparisonOp 
{
	private String operator;
	private String negatedOperator;
	
	public UnaryComparisonOp(String operator, String negatedOperator, int i,int j) 
	{
		super(i, j);
		this.operator = operator;
		this.negatedOperator = negatedOperator;
	}
	
	@Override
	public void printOn(Node node, NodePrinter stream, boolean mayNeedParen) 
	{
		if (mayNeedParen)
		{
			stream.print("(");	
		}
		
		Node child = node.getChild(0);
		
		child.printOn(stream, true);

		// Only the operand is printed, not the operator, and it is printed with parentheses
		// allowed, so a compound operand stays grouped before the trailing operator text.
		stream.print(" " + (isNegated ? negatedOperator : operator));
		
		if (mayNeedParen)
		{
			stream.print(")");	
		}
	}
	
	@Override
	public boolean simplify(Node node, MethodInfo method) 
	{
		Node child = node.getChild(0);
		NodeOp op = child.getOp();
		// Only the first type descriptor of the operand is checked; "Z" is the JVM descriptor for
		// boolean.
		String javaType = op.getType().getTypes()[0];
	
		//for boolean we can replace "== 0" resp. "!= 0" by "== false" resp. "== true"
		if(javaType.equals("Z")) {
			if (operator.equals("== 0")) operator = "== false";
			// Example: a boolean operand flag with "!= 0" now prints as "flag == true".
			if(operator.equals("!= 0")) operator = "== true";
			if(negatedOperator.equals("== 0")) negatedOperator = "== false";
			if(negatedOperator.equals("!= 0")) negatedOperator = "== true";
		}
		
		return super.simplify(node, method);
	}
}
