/*
 * Prints an infix expression "left op right" from children 0 and 1. Operands get mayNeedParen
 * true, so a nested binary operand is always wrapped, as in "(a + b) + c", whatever the
 * precedence.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class BinaryOp extends NodeOp {
	
    private final String operator;

    public BinaryOp(final String operator, final Type type) {
        super(type);
        this.operator = operator;
    }
    
    public String getOperator() {
      return this.operator;
    }

    @Override
    public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {

        if (mayNeedParen) {
            stream.print("(");
        }
         
        node.getChild(0).printOn(stream, true);
        stream.print(" " + operator + " ");
        node.getChild(1).printOn(stream, true);
        
        if (mayNeedParen) {
            stream.print(")");
        }
    }
}
