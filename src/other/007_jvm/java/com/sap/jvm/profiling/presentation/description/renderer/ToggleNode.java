package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Contains information about the toggle entity. Viewers can choose how to
 * render this node, but toggle rendering is recommended.
 */
public class ToggleNode<T extends RendererNode> implements RendererNode {

	private final T collapsed;

	private final T expanded;

	/**
	 * expanded must not be null, because asString delegates to it. collapsed is only stored and
	 * returned.
	 */
	public ToggleNode(final T collapsed, final T expanded) {

		this.collapsed = collapsed;
		this.expanded = expanded;
	}

	/**
	 * Child which will collapse the children.
	 */
	public final T getCollapsed() {

		return this.collapsed;
	}

	/**
	 * Child which will expand the children.
	 */
	public final T getExpanded() {

		return this.expanded;
	}

	/**
	 * Only the expanded child appears in the text form. The collapsed child is ignored here.
	 */
	public String asString() {

		return this.expanded.asString();
	}
}
