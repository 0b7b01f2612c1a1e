/*
 * Gives child 0 the boolean type "Z" and prints it unchanged, passing the caller's parenthesis
 * flag through.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class BooleanExpressionOp extends NodeOp {
  
  public BooleanExpressionOp() {
    super(new Type("Z"));
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    node.getChild(0).printOn(stream, mayNeedParen);
  }
}
