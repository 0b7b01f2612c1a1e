/*
 * Prints each child as a statement, skipping NopOp children and ending a line with ";" unless the
 * child is a ScopeOp or has ScopeOp children.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ScopeOp extends NodeOp {
	private final Scope scope;
	
	public ScopeOp(Scope scope){
		this.scope=scope;
	}

	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		for(int i=0;i<node.getNrOfChildren();i++){
			if(!(node.getChild(i).getOp() instanceof NopOp)){
				node.getChild(i).printOn(stream,false);
				if(!node.getChild(i).hasScopes() && !(node.getChild(i).getOp() instanceof ScopeOp))
					stream.println(";");
			}
		}
	}
	
	public Scope getScope(){
		return scope;
	}
}
