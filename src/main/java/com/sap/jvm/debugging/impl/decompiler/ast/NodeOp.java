/*
 * Base for node operations: each carries its node's result type (void, "V", when none is given),
 * prints a node, and by default simplifies by recursing into the children.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public abstract class NodeOp {
	private final Type type;
	
	protected NodeOp(){
		this(new Type("V"));
	}
	
	protected NodeOp(Type type){
		this.type=type;
	}
	
	public abstract void printOn(Node node,NodePrinter stream,boolean mayNeedParen);
	
	public final Type getType() {
		return type;
	}
	
	/**
	 * True when any child reported a change; every child is still visited after a true result.
	 */
	public boolean simplify(Node node,MethodInfo method){
		boolean simplified=false;
		for(int i=0;i<node.getNrOfChildren();i++){
			simplified|=node.getChild(i).getOp().simplify(node.getChild(i), method);
		}
		return simplified;
	}

	/**
	 * Does nothing in this base class.
	 */
	public void makeBoolean() {
	}
}
