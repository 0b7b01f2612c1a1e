package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Should be rendered as a line break or other suitable element.
 */
public class LineBreakNode<T extends RendererNode> implements RendererNode {

	/**
	 * Empty text form: plain text output drops the break instead of writing a newline.
	 */
	public String asString() {

		return ""; //$NON-NLS-1$
	}
}
