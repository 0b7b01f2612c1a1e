/*
 * Prints a chain of element stores as one initializer "base {v0, v1, ...}". Each node in the chain
 * holds the earlier chain or the base expression as child 0, a constant index as child 1 and the
 * stored value as child 2.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

import com.sap.jvm.debugging.impl.decompiler.MethodInfo;

import java.util.ArrayList;

public class ArrayInitializationOp extends NodeOp {
    
    public ArrayInitializationOp(final Type type) {
        super(type);
        assert type.getArrayElementType() != null;
    }
  
    @Override
    public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
        Node child = node;
        final ArrayList<Node> nodes = new ArrayList<>();
        // The index must be an Integer constant, or the casts throw; if two nodes share an index,
        // the deeper one wins because it is set last.
        while (child.getOp() instanceof ArrayInitializationOp) {
            int index = ((Integer)((ConstantOp) child.getChild(1).getOp()).getValue()).intValue();
            // Pads the list with nulls until the index fits, so index 3 on an empty list adds four
            // entries.
            while (nodes.size() <= index) {
                nodes.add(null);
            }
            nodes.set(index, child.getChild(2));
            child = child.getChild(0);
        }
        
        child.printOn(stream, false);
        stream.print(" {");
        for (int i = 0; i < nodes.size(); i++) {
	        if (i != 0) {
	            stream.print(", ");
	        }
	        
	        // Indexes that were never stored print the element type's default, so stores at 0 and
	        // 2 print "{a, <default>, c}".
	        if (nodes.get(i) == null) {
	            stream.print(node.getChild(0).getOp().getType().getArrayElementType().getDefaultValueString());
	        } else {
	            nodes.get(i).printOn(stream, false);
	        }
        }
        stream.print("}");
    }
  
    @Override
    public boolean simplify(final Node node, final MethodInfo method) {
  
        // For one-dimensional "[Z" arrays each stored value is made boolean; the result is false
        // in every case.
        if (getType().getArrayDimension() == 1) {
            final String internalType = getType().getTypes()[0];
            Node child = node;
            while (child.getOp() instanceof ArrayInitializationOp) {
  
                if (internalType.equals("[Z")) {
  
                    child.getChild(2).getOp().makeBoolean();
                }
                child = child.getChild(0);
            }
                
        }
        return false;
    }
}
