/*
 * Prints a bare "continue"; the target offset is kept for getTarget and does not appear in the
 * printed text.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ContinueOp extends NodeOp {
  
  private final int target;

  public ContinueOp(final int target) {
    this.target = target;
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    stream.print("continue");
  }
  
  public int getTarget() {
    return target;
  }
}
