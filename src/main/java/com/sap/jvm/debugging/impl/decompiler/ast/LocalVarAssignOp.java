/*
 * Prints an assignment to a local slot, taking the name from the printer's method by the node's
 * bytecode index and slot. Simplify looks up the same index and slot in the variable table and, if
 * the type is "Z", makes the value boolean before the inherited simplify runs.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.LocalVariableTableEntry;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

public class LocalVarAssignOp extends NodeOp {
  
  protected final int slot;

  public LocalVarAssignOp(final int local) {
    this.slot = local;
  }
  
  public int getSlot() {
    return slot;
  }
  
  @Override
  public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
    if (mayNeedParen) {
      stream.print("(");
    }
    
    stream.print(stream.getMethod().getVariableName(node.getBci(), slot));
    
    stream.print(" = ");
    
    node.getChild(0).printOn(stream, false);
    
    if (mayNeedParen) {
      stream.print(")");
    }
  }
  
  @Override
  public boolean simplify(final Node node, final MethodInfo method) {
    // If no entry covers this index and slot, the value is left as it is.
    final LocalVariableTableEntry entry = method.getVariableEntry(node.getBci(), slot);
    if (entry != null) {
      
      if (entry.type.equals("Z")) {
        node.getChild(0).getOp().makeBoolean();
      }
    }
    return super.simplify(node, method);
  }
}
