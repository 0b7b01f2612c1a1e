/*
 * Writes an overlay image to the sink, passing on the image URIs, the index array and the
 * accessible text, and reports alignment -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;

import java.net.URI;

public final class ExcelOverlayImageNode extends OverlayImageNode implements ExcelRendererNode {
	
	public ExcelOverlayImageNode(URI[] images, int[] indices, String accessableString) {
        super(images, indices, accessableString);
    }
	
	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
	    sink.writeOverlayImage(getImages(), getIndices(), getAccessibleString());
	}
	
}
