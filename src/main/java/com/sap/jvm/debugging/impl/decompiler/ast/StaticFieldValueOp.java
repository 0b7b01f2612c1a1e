/*
 * Prints a static field read, qualified unless it is the method's own class, never parenthesized.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class StaticFieldValueOp extends NodeOp {
	private final Type clazz;
	private final String name;
	
	public StaticFieldValueOp(Type clazz,String name,Type type) {
		super(type);
		this.clazz=clazz;
		this.name=name;
	}

	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		stream.printClassNameOrOmit(clazz);
		stream.print(name);
	}
	
	public String getName() {
		return name;
	}
}
