/*
 * Prints an array element store as "array[index] = value", reading the array, index and value from
 * the node's children 0, 1 and 2.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ArrayAssignOp extends NodeOp {
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    
    node.getChild(0).printOn(stream, false);
    stream.print("[");
    node.getChild(1).printOn(stream, false);
    stream.print("] = ");
    node.getChild(2).printOn(stream, false);
    
    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
