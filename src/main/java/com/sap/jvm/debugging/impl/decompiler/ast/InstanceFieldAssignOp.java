/*
 * Prints a field assignment "name = value": printAndOmitThis on child 0 prints the receiver
 * prefix, and child 1 gives the value.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class InstanceFieldAssignOp extends NodeOp {
  
  private final String name;

  public InstanceFieldAssignOp(final String name) {
    this.name = name;
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.printAndOmitThis(node.getChild(0), true);
    stream.print(name);
    stream.print(" = ");
    node.getChild(1).printOn(stream, false);
  }
}
