/*
 * Wraps one child with a Runnable and a link type; the Runnable can be replaced but is never run
 * here, and the text is the child's.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class LinkNode<T extends RendererNode> implements RendererNode {
	private Runnable runnable;
	private LinkType linkType;
	private final T child;
	
	public LinkNode(final Runnable runnable, final LinkType linkType, final T child) {
		this.runnable = runnable;
		this.linkType = linkType;
		this.child = child;
	}
	
	public Runnable getRunnable() {
		return runnable;
	}
	
	public void setRunnable(final Runnable runnable) {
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
