/*
 * Prints a literal in source form based on its type and Java class, and can turn a numeric value
 * into a boolean.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class ConstantOp extends NodeOp {
	
	private Object value;

	public ConstantOp(final Type type, final Object value) {
		super(type);
		this.value = value;
	}

	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
	  
		// Float and Long values get "f" and "L" suffixes, so 2.5f prints "2.5f" and 7L prints
		// "7L".
		if (getType().equals(new Type("Ljava/lang/String;"))) {
      stream.print("\"" + value + "\"");
    } else if (value instanceof Float){
      stream.print(value + "f");
    } else if (value instanceof Double){
      stream.print(value.toString());
    } else if (value instanceof Long){
      stream.print(value + "L");
    } else {
      stream.print("" + value);
    }
	}
	
	public Object getValue() {
		return value;
	}
	
	@Override
	public void makeBoolean() {
	  // A number such as 1 becomes true and 0 becomes false; values that are not numbers stay as
	  // they are.
	  if (value instanceof Number) {
	    value = (((Number)(value)).byteValue() != 0);
	  }
	}
}
