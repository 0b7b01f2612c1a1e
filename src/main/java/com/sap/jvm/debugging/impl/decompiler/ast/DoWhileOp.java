/*
 * Prints a do-while loop, with child 1 as the indented body and child 0 as the condition after
 * "while".
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class DoWhileOp extends NodeOp {
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.println("do {");
    stream.startBlock();
    node.getChild(1).printOn(stream, false);
    stream.endBlock();
    stream.print("} while (");
    node.getChild(0).printOn(stream, false);
    stream.println(");");
  }
}
