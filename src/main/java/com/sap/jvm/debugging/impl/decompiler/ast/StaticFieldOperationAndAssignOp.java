/*
 * Prints a compound assignment such as "name += value" on a static field, with the given type as
 * the node type and parentheses when asked.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class StaticFieldOperationAndAssignOp extends NodeOp {
	private final String operator;
	private final Type clazz;
	private final String name;

	public StaticFieldOperationAndAssignOp(String operator,Type clazz,String name,Type type) {
		super(type);
		this.operator=operator;
		this.clazz=clazz;
		this.name=name;
	}

	@Override
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		if(mayNeedParen)
			stream.print("(");
		stream.printClassNameOrOmit(clazz);
		stream.print(name);
		stream.print(" "+operator+"= ");
		node.getChild(0).printOn(stream,false);
		if(mayNeedParen)
			stream.print(")");
	}
}
