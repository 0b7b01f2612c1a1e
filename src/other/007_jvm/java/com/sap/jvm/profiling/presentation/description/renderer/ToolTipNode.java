package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Defines a tool tip node which contains a child node that shows the content
 * and a tool tip text that is shown on request.
 */
public class ToolTipNode<T extends RendererNode> implements RendererNode {

	private final T child;

	private final String toolTip;

	/**
	 * toolTip is stored as given, including null. child must not be null, because asString uses
	 * it.
	 */
	public ToolTipNode(final T child, final String toolTip) {
		this.child = child;
		this.toolTip = toolTip;
	}

	/**
	 * @return (default) child to be shown
	 */
	public final T getChild() {

		return this.child;
	}

	/**
	 * @return toolTip (tip) to be shown on request
	 */
	public final String getToolTip() {

		return this.toolTip;
	}

	/**
	 * The tool tip text is left out of the text form. Only the child's text appears.
	 */
	public String asString() {

		return this.child.asString();
	}
}
