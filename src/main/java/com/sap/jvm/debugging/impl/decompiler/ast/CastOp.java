/*
 * Prints a cast "(Type) operand" from child 0, adding an outer pair of parentheses only when the
 * caller passes mayNeedParen.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class CastOp extends NodeOp {
  
  public CastOp(final Type type) {
    super(type);
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    stream.print("(");
    stream.print(getType().toString());
    stream.print(") ");
    node.getChild(0).printOn(stream, false);
    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
