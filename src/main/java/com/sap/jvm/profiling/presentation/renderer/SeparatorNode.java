/*
 * Marker node with no state; its plain-text form is the empty string.
 */
package com.sap.jvm.profiling.presentation.renderer;

public class SeparatorNode implements RendererNode {

	public String asString() {
		return "";
	}

}
