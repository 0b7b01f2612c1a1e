/*
 * HTML renderer node that writes its text through the sink's text writer and needs a text color
 * only when that text is non-empty.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class HTMLTextNode extends TextNode implements HTMLRendererNode {

	public HTMLTextNode(String text) {
		super(text);
	}

	@Override
	public void render(final HTMLSink sink) {
		sink.writeText(getText());
	}

	@Override
	public boolean needsTextColor() {
		return (getText().length() > 0);
	}

	@Override
	public int getAlignment() {
		return -1;
	}
}
