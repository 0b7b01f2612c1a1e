/*
 * Models a prefix operator node that prints its operator text directly before its single child,
 * for example "return " followed by an expression.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class UnaryOp extends NodeOp {
	private final String operator;
	
	public UnaryOp(String operator, Type type) {
		super(type);
		this.operator = operator;
	}
	
	public String getOperator() {
		return this.operator;
	}

	@Override
	public void printOn(Node node, NodePrinter stream, boolean mayNeedParen) {
		if (mayNeedParen) stream.print("(");
		stream.print(operator);
		node.getChild(0).printOn(stream, true);
		if (mayNeedParen) stream.print(")");
	}
	
	@Override
	public boolean simplify(Node node, MethodInfo method) {
		// For a "return " node in a method whose descriptor ends in ")Z", such as "(I)Z", the
		// returned expression is marked boolean before the superclass simplification runs.
		if (operator.equals("return ") && (method.signature.endsWith(")Z"))) {
			Node child = node.getChild(0);
			NodeOp op = child.getOp();
			op.makeBoolean();
		}
		
		return super.simplify(node, method);
	}
}
