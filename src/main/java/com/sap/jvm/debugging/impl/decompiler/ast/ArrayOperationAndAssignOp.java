/*
 * Prints a compound array element assignment "array[index] op= value" from children 0, 1 and 2,
 * such as "a[i] += 1" for operator "+".
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ArrayOperationAndAssignOp extends NodeOp {
  
  /**
   * Operator text without the "=", which printOn appends.
   */
  private final String operator;

  public ArrayOperationAndAssignOp(final Type type, final String operator) {
    super(type);
    this.operator = operator;
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    
    node.getChild(0).printOn(stream, false);
    stream.print("[");
    node.getChild(1).printOn(stream, false);
    stream.print("] " + operator + "= ");
    node.getChild(2).printOn(stream, false);
    
    if (mayNeedParen) {
      stream.print(")");
    }
  }
}
