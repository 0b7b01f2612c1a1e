/*
 * Wraps one child with a bold flag that renderers read through isBold; the text is the child's,
 * unchanged.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class ChangeBoldNode<T extends RendererNode> implements RendererNode {
	private final boolean isBold;
	private final T child;
	
	public ChangeBoldNode(boolean isBold, T child) {
		this.isBold = isBold;
		this.child = child;
	}
	
	public final boolean isBold() {
		return isBold;
	}
	
	public final T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}
}
