/*
 * Prints an array element read as "array[index]" from children 0 and 1, with outer parentheses
 * only when the caller passes mayNeedParen.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ArrayValueOp extends NodeOp {
  
  public ArrayValueOp(final Type type) {
    super(type);
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    
    node.getChild(0).printOn(stream, false);
    stream.print("[");
    node.getChild(1).printOn(stream, false);
    stream.print("]");
    
    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
