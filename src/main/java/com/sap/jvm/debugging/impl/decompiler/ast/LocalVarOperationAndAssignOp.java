/*
 * Prints a compound assignment to a local slot, such as "i += 2" for operator "+", with the name
 * looked up by bytecode index and slot and the right side from child 0. Simplify makes the right
 * side boolean when the variable table gives the slot the type "Z", then calls the inherited
 * simplify.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.LocalVariableTableEntry;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class LocalVarOperationAndAssignOp extends NodeOp {
  
  private final String operator;
  private final int slot;

  public LocalVarOperationAndAssignOp(final String operator, final int local) {
    this.operator = operator;
    this.slot = local;
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }

    stream.print(stream.getMethod().getVariableName(node.getBci(), slot));
    
    stream.print(" " + operator + "= ");
    
    node.getChild(0).printOn(stream, false);
    
    if (mayNeedParen) {
      stream.print(")");
    }
  }
  
  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    final LocalVariableTableEntry entry = method.getVariableEntry(node.getBci(), slot);
    if (entry != null) {
      
      if (entry.type.equals("Z")) {
        node.getChild(0).getOp().makeBoolean();
      }
    }
    return super.simplify(node, method);
  }
}
