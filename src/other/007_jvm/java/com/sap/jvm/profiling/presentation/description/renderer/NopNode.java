package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Represents an empty node to be rendered, if not supported, it should be
 * ignored.
 */
public class NopNode<T extends RendererNode> implements RendererNode {

	/**
	 * Contributes nothing to text output, so it can fill any place that requires a node.
	 */
	public String asString() {

		return "";//$NON-NLS-1$
	}
}
