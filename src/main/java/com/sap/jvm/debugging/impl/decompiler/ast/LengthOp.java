/*
 * Prints an int-typed array length read "array.length" from child 0, parenthesized only when the
 * caller passes mayNeedParen.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class LengthOp extends NodeOp {
  
  public LengthOp() {
    super(new Type("I"));
  }
  
  @Override 
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    node.getChild(0).printOn(stream, false);
    stream.print(".length");
    
    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
