/*
 * Prints a compound field assignment such as "name += value" for operation "+", with the receiver
 * prefix from printAndOmitThis on child 0 and the right side from child 1, parenthesized when
 * mayNeedParen is set.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class InstanceFieldOperationAndAssignOp extends NodeOp {
  
  private final String operation;
  private final String name;

  public InstanceFieldOperationAndAssignOp(final String operation, final String name, final Type type) {
    super(type);
    this.operation = operation;
    this.name = name;
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    
    stream.printAndOmitThis(node.getChild(0), true);
    stream.print(name);
    stream.print(" " + operation + "= ");
    node.getChild(1).printOn(stream, false);

    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
