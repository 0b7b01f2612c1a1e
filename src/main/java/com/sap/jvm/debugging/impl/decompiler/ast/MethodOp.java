/*
 * Prints a method body as a braced, indented block around child 0, ignoring the parenthesis flag.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class MethodOp extends NodeOp {
  
  public MethodOp() {
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.println("{");
    stream.startBlock();
    node.getChild(0).printOn(stream, false);
    stream.endBlock();
    stream.println("}");
  }
}
