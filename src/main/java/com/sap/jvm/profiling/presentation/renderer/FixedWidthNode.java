/*
 * Pairs one child with a fixed width value; the width changes no text, so asString simply returns
 * the child's text.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class FixedWidthNode<T extends RendererNode> implements RendererNode {

	private final T child;

	private final int width;

	public FixedWidthNode(int width, T child) {
		this.width = width;
		this.child = child;
	}

	public final int getWidth() {
		return width;
	}

	public T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}

}
