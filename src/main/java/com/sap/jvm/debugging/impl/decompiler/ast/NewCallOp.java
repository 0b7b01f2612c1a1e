/*
 * Prints a constructor call: child 0 prints first, and children 1 onward are the comma-separated
 * arguments. The node's type is the part of the signature after ')'. Simplify splits the
 * signature's external form on parentheses, commas and spaces, and makes each argument whose
 * matching part reads "boolean" a boolean.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.util.SignatureHelper;

public class NewCallOp extends NodeOp {
  
  private final String signature;
  
	public NewCallOp(final String signature) {
		super(new Type(signature.substring(signature.indexOf(')') + 1)));
		this.signature = signature;
	}
	
	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
	  node.getChild(0).printOn(stream, false);
		stream.print("(");
		
		for (int i = 1; i < node.getNrOfChildren(); i++) {
			if (i != 1) {
				stream.print(", ");
			}
			
			node.getChild(i).printOn(stream, false);
		}
		
		stream.print(")");
	}
	
    @Override
    public boolean simplify(final Node node, final MethodInfo method) {
		String[] parts = SignatureHelper.toExternalSignature(signature).trim().split("[(), ]+");
      
      for (int i = 1; i < node.getNrOfChildren(); i++) {
        if (parts[i].trim().equals("boolean")) {
          node.getChild(i).getOp().makeBoolean();
        }
      }
      
      return super.simplify(node, method);
    }
}
