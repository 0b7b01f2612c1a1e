package com.sap.jvm.profiling.viewer.renderer;

/**
 * asString gives the node's plain text. Wrapper nodes return their child's text, and image nodes
 * return an empty string. asValueString gives the text used when values are exported, e.g. the raw
 * number of a number node.
 */
public interface RendererNode {
	public String asString();

	public String asValueString();
}
