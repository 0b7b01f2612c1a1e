package com.sap.jvm.profiling.viewer.renderer;

/**
 * asString gives the node's plain text. Wrapper nodes return their child's text, and image nodes
 * return an empty string.
 */
public interface RendererNode {
	public String asString();
}
