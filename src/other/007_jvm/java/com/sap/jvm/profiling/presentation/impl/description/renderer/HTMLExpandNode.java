package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ExpandNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * Renders the child if no javascript is enabled, otherwise it provides an expander node which is
 * visible when the corresponding {@link HTMLCollapseNode} is collapsed.<br>
 * See also {@link HTMLToggleNode} for details.
 * 
 * 
 */
public final class HTMLExpandNode extends ExpandNode<HTMLRendererNode> implements HTMLRendererNode {

	public HTMLExpandNode(HTMLRendererNode child) {
		super(child);
	}

	@Override
	public int getAlignment() {
		return getChild().getAlignment();
	}

	@Override
	public boolean needsTextColor() {
		return getChild().needsTextColor();
	}

	@Override
	public void render(HTMLSink sink) {
		// Uses the id of the nearest enclosing HTMLToggleNode. Clicking hides collapsedN and shows
		// expandedN for that id; returning false keeps the empty href from reloading the page.
		int id = sink.getToggleId();
		sink.writeHTML("<a href=\"\" onclick=\"document.getElementById('collapsed" + id
		        + "').style.display = 'none';"
		        + "document.getElementById('expanded" + id + "').style.display = 'inline';"
		        + "return false;\">");
		getChild().render(sink);
		sink.writeHTML("</a>");
	}

}
