package com.sap.jvm.profiling.viewer.renderer;

/**
 * Empty Node that can be used in a RenderString to define a position where no separator is desired.
 */
public class SeparatorNode implements RendererNode {
	/**
	 * Returns the empty string, so this node adds no characters to the rendered text.
	 */
	public String asString() {
		return "";
	}
}
