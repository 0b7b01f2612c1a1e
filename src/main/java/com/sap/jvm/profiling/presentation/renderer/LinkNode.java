/*
 * Wraps one child with a Runnable action and a LinkType. The action can be replaced later through
 * setRunnable while the child stays fixed, and the text always comes from the child.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class LinkNode<T extends RendererNode> implements RendererNode {

	// note: the child cannot be changed

	private Runnable runnable;

	private  LinkType linkType;

	private final T child;

	public LinkNode(Runnable runnable, LinkType linkType, T child) {
		this.runnable = runnable;
		this.linkType = linkType;
		this.child = child;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}

}
