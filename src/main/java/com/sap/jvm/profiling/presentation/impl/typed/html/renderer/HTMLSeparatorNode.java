/*
 * HTML renderer node for a separator that writes nothing to the sink, needs no text color and
 * reports alignment -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;

public class HTMLSeparatorNode extends SeparatorNode implements HTMLRendererNode {

	@Override
	public void render(HTMLSink sink) {
		// nothing to do here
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
