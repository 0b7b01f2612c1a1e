/*
 * Prints a static call as an optionally qualified name with comma-separated arguments. The node
 * type is the return descriptor after ')', so "(IZ)V" gives "V".
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.util.SignatureHelper;

public class StaticCallOp extends NodeOp {
	private final Type clazz;
	private final String name;
	private final String signature;
	
	public StaticCallOp(Type clazz,String name,String signature) {
		super(new Type(signature.substring(signature.indexOf(')')+1)));
		this.clazz=clazz;
		this.name=name;
		this.signature=signature;
	}
	
	public void printOn(Node node,NodePrinter stream,boolean mayNeedParen) {
		stream.printClassNameOrOmit(clazz);
		stream.print(name);
		stream.print("(");
		for(int i=0;i<node.getNrOfChildren();i++){
			if(i!=0)
				stream.print(", ");
			node.getChild(i).printOn(stream,false);
		}
		stream.print(")");
	}
	
	/**
	 * Entry i+1 of the split signature is read as the type of argument i, and each argument
	 * declared boolean gets makeBoolean before the base class recurses into the children.
	 */
	public boolean simplify(Node node,MethodInfo method){
		String[] parts=SignatureHelper.toExternalSignature(signature).trim().split("[(), ]+");
		for(int i=0;i<node.getNrOfChildren();i++) {
			if(parts[i+1].trim().equals("boolean"))
				node.getChild(i).getOp().makeBoolean();
		}
		return super.simplify(node, method);
	}
}
