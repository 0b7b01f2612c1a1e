/*
 * Prints an array allocation using child 0 as the first length. Each extra dimension adds "[]", so
 * a type of dimension 3 prints the base type, then "[len]", then "[][]".
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class NewArrayOp extends NodeOp {
	
	public NewArrayOp(final Type type) {
		super(type);
	}

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
      if (mayNeedParen) {
          stream.print("(");
      }
	    stream.print("new " + getType().getArrayBaseType() + "[");
      node.getChild(0).printOn(stream, false);
      stream.print("]");
      for (int i = getType().getArrayDimension(); i > 1; i--) {
        stream.print("[]");
      }
      if (mayNeedParen) {
          stream.print(")");
      }
	}
}
