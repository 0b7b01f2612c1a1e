package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Contains information about the expand toggle entity. Viewers can choose how
 * to render this node, but toggle rendering is recommended.
 */
 public class ExpandNode<T extends RendererNode> implements RendererNode {
	
	/**
	 * asString delegates to this node, so it must not be null.
	 */
	private final T child;

	
	public ExpandNode(final T child) {

		this.child = child;
	}
	
	/**
	 * 
	 * @return Expanded child node(s).
	 */
	public final T getChild() {

		return this.child;
	}
	 
	/**
	 * The text form is the child's text only.
	 */
	public String asString() {

		return this.child.asString();
	}
}
