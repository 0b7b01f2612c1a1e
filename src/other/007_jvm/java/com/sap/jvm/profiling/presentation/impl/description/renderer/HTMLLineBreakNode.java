/*
 * Writes a single HTML line break when rendered. The node has no child, reports alignment -1 and
 * never needs text color.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.LineBreakNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * Makes a line break in HTML.
 * 
 */
public final class HTMLLineBreakNode extends LineBreakNode<HTMLRendererNode> implements HTMLRendererNode {

	@Override
	public int getAlignment() {
	    return -1;
    }

	@Override
	public boolean needsTextColor() {
	    return false;
    }
	
	

	@Override
	public void render(HTMLSink sink) {
		sink.writeHTML("<br>");
	}

}
