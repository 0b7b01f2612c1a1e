/*
 * Prints "name = value" for a static field, qualified unless it is the method's own class; the
 * default constructor makes the node void.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class StaticFieldAssignOp extends NodeOp {
	private final Type clazz;
	private final String name;
	private final Type signature;
	
	public StaticFieldAssignOp(Type clazz,String name,Type signature) {
		this.clazz=clazz;
		this.name=name;
		this.signature=signature;
	}

	@Override
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		stream.printClassNameOrOmit(clazz);
		stream.print(name);
		stream.print(" = ");
		node.getChild(0).printOn(stream,false);
	}
	
	public String getName() {
		return name;
	}
	
	public Type getSignature() {
		return signature;
	}
}
