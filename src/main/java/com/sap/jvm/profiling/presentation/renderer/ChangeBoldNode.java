/*
 * Wraps one child with a bold on/off flag; the wrapper adds no text, so asString returns the
 * child's text unchanged.
 */
package com.sap.jvm.profiling.presentation.renderer;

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
