/*
 * Wraps the child's HTML in a p element. The need for text color comes from the child, while the
 * alignment is always -1.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ParagraphNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * Renders the child as HTML P node.
 * 
 * 
 */
public class HTMLParagraphNode extends ParagraphNode<HTMLRendererNode> implements HTMLRendererNode {

	public HTMLParagraphNode(HTMLRendererNode child) {
		super(child);
	}

	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public boolean needsTextColor() {
		return getChild().needsTextColor();
	}
	
	@Override
	public void render(HTMLSink sink) {
		sink.writeHTML("<p>");
		// The child is rendered between the tags, so its markup is nested inside the paragraph.
		getChild().render(sink);
		sink.writeHTML("</p>");
	}
}
