/*
 * Renders a collapsed and an expanded view in two spans that share a new toggle id. The expanded
 * span starts hidden, and expand nodes inside the collapsed view read the sink's current toggle id
 * to show it.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * Renders the javascript driven expander-tree widget components.<br/>
 * Uses collapse./expand nodes to do so.
 * 
 * 
 */
public class HTMLToggleNode extends ToggleNode<HTMLRendererNode> implements HTMLRendererNode {

	public HTMLToggleNode(HTMLRendererNode collapsed, HTMLRendererNode expanded) {
		super(collapsed, expanded);
	}

	@Override
	public int getAlignment() {
		return -1;
	}

	@Override
	public boolean needsTextColor() {
		return getCollapsed().needsTextColor() || getExpanded().needsTextColor();
	}

	@Override
	public void render(HTMLSink sink) {
		// Saving the outer id and restoring it afterwards lets toggles nest: content rendered
		// after this toggle still refers to the enclosing toggle's spans.
		int oToggleId = sink.getToggleId();
		int toggleId = sink.getNewToggleId();
		sink.setToggleId(toggleId);
		sink.writeHTML("<span id=\"collapsed" + toggleId + "\">");
		getCollapsed().render(sink);
		sink.writeHTML("</span>");
		sink.writeHTML("<span style=\"display:none\" id=\"expanded" + toggleId + "\">");
		getExpanded().render(sink);
		sink.writeHTML("</span>");
		sink.setToggleId(oToggleId);
	}

}
