package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Contains information about the collapse toggle entity. Viewers can choose how
 * to render this node, but toggle rendering is recommended.
 */
public class CollapseNode<T extends RendererNode> implements RendererNode {

	/**
	 * asString delegates to this node, so it must not be null.
	 */
	private final T child;

	public CollapseNode(final T child) {

		this.child = child;
	}

	/**
	 * 
	 * @return The child node(s) which is controlled by this node
	 */
	public final T getChild() {

		return this.child;
	}

	/**
	 * The text form is just the child's text. The collapse control adds nothing to it.
	 */
	public String asString() {

		return this.child.asString();
	}
}
