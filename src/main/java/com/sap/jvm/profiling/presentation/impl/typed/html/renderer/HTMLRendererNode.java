/*
 * Extends RendererNode with HTML output to an HTMLSink, a flag for needing text color, and an
 * integer alignment.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface HTMLRendererNode 
extends RendererNode {
	
	public void render(HTMLSink sink);
	
	public boolean needsTextColor();
	
	/**
	 * @return the alignment of this node
	 */
	public int getAlignment();

}
