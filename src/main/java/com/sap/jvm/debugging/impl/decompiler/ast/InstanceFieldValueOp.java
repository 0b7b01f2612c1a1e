/*
 * Prints a field read as the receiver prefix from printAndOmitThis on child 0, followed by the
 * field name, which getName also returns.
 */
package com.sap.jvm.debugging.impl.decompiler.ast;

public class InstanceFieldValueOp extends NodeOp {

	private final String name;
	
	public InstanceFieldValueOp(final Type type, String name) {
		super(type);
		this.name = name;
	}
	
	@Override
	public void printOn(final Node node, final NodePrinter stream, final boolean mayNeedParen) {
	  stream.printAndOmitThis(node.getChild(0), true);
	  stream.print(name);
	}
	
	public String getName() {
	  return name;
	}
}
