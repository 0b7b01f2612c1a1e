/*
 * Pairs one child with a font size increment that is only stored here; asString passes the child's
 * text through unchanged.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class FontSizeChangeNode<T extends RendererNode> implements RendererNode {

	private final T child;

	private final int increment;

	public FontSizeChangeNode(int increment, T child) {
		this.increment = increment;
		this.child = child;
	}

	public final int getIncrement() {
		return increment;
	}

	public final T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}

}
