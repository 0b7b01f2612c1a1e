/*
 * HTML renderer node that asks the sink for blank space of the width given at construction; it
 * needs no text color and reports alignment -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.SpaceNode;

public class HTMLSpaceNode extends SpaceNode implements HTMLRendererNode {

	public HTMLSpaceNode(int width) {
		super(width);
	}
	
	@Override
	public void render(HTMLSink sink) {
		sink.addSpace(getWidth());
	}

	@Override
	public boolean needsTextColor() {
		return false;
	}

	@Override
	public int getAlignment() {
		return -1;
	}

}
