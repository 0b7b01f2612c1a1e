/*
 * Models an instance method call whose child 0 is the receiver and whose later children are the
 * arguments. It prints as receiver, name and a comma-separated argument list, and marks each
 * argument declared boolean in the signature as boolean.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.util.SignatureHelper;

public class VirtualCallOp extends NodeOp 
{
	private final String name, signature;
	
	public VirtualCallOp(String name, String signature) 
	{
		// The node type is the return descriptor after ')', so "(IZ)Ljava/lang/String;" gives
		// "Ljava/lang/String;".
		super(new Type(signature.substring(signature.indexOf(')') + 1)));
		this.name = name;
		this.signature = signature;
	}

	@Override
	public void printOn(Node node, NodePrinter stream, boolean mayNeedParen) 
	{
		// Argument printing starts at child 1 because child 0 is the receiver.
		stream.printAndOmitThis(node.getChild(0), true);
		stream.print(name);
		stream.print("(");
		for (int i = 1; i < node.getNrOfChildren(); i++) 
		{
			if (i != 1) stream.print(", ");
			node.getChild(i).printOn(stream, false);
		}
		stream.print(")");	
	}
	
	
	@Override
	public boolean simplify(Node node, MethodInfo method) 
	{
		
		// Splitting on parentheses, commas and spaces yields tokens whose index i is read as the
		// type of child i, so index 0 is taken by whatever text comes before the first argument.
		String args[] = SignatureHelper.toExternalSignature(signature).trim().split("[(), ]+");
		
		for(int i=1;i<node.getNrOfChildren();i++) {
			String aType = args[i].trim();
			if (aType.equals("boolean")) { 
				Node aNode = node.getChild(i);
				NodeOp aOp = aNode.getOp();
				aOp.makeBoolean();
			}
			
		}
		return false;
	}
}
