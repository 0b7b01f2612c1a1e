/*
 * Wraps one child with an italics on/off flag; the wrapper contributes no text of its own, so
 * asString passes the child's text straight through.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class ChangeItalicsNode<T extends RendererNode> implements RendererNode {

	private final boolean isItalics;

	private final T child;

	public ChangeItalicsNode(boolean isItalics, T child) {
		this.isItalics = isItalics;
		this.child = child;
	}

	public final boolean isItalics() {
		return isItalics;
	}

	public final T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}

}
